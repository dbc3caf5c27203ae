package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.PageParams;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetCopyrightVideoParam implements IParam{

    public static final String KEY_HWID = "hw_id";
    public static final String KEY_PAGE_NUM = "page";
    public static final String KEY_PAGE_SIZE = "page_size";

    @JsonProperty(KEY_HWID)
    public String devId;
    @JsonProperty(KEY_PAGE_NUM)
    public int pageNum;
    @JsonProperty(KEY_PAGE_SIZE)
    public int pageSize;

    public static GetCopyrightVideoParam create(PageParams page){
        // Reads the id from the global info object, which must be initialized first.
        return create(AppGlobalInfor.sInfor.hwId, page);
    }

    public static GetCopyrightVideoParam create(String hwId, PageParams page){
        GetCopyrightVideoParam param = new GetCopyrightVideoParam();
        param.devId = hwId;
        param.pageNum = page.getPageNum();
        param.pageSize = page.getPageSize();
        return param;
    }

    public GetCopyrightVideoParam(){
        // An empty default makes a param built with new print "hw_id=" rather than "hw_id=null".
        devId = "";
    }

    @Override
    public String toString() {
        // e.g. id "d1", page 2, size 20 gives "hw_id=d1&page=2&page_size=20".
        return KEY_HWID + '=' + devId + '&' +
                KEY_PAGE_NUM + '=' + pageNum + '&' +
                KEY_PAGE_SIZE + '=' + pageSize;
    }
}
