/*
 * Body for TYPE_I_RECOMM_VIDEO describing one video by id, type, image, title and content.
 */
package com.valrirel.fangyan.service.msg.body;

import com.valrirel.fangyan.service.msg.Constants;

public class InRecommVideo extends MsgBody {

    @Override
    public int getMessageType() {
        return Constants.TYPE_I_RECOMM_VIDEO;
    }

    public String vid;

    public int vtype;

    public String img;

    public String title;

    public String content;
}
