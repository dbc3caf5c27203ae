package com.valrirel.fangyan.activity.shooting;

import com.valrirel.fangyan.service.msg.body.BarrBody;

/**
 * Receiver for the messages a MsgProvider hands out, one call per dispatch.
 */
public interface MsgConsumer {
    /**
     * When the message send to consumer, is dispatched one. 当消息被发送到消费者
     * 
     * @param message like a message, here is the danmaku.
     */
    void consume(BarrBody message);
}
