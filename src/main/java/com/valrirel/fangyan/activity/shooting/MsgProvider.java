package com.valrirel.fangyan.activity.shooting;

import com.valrirel.fangyan.service.msg.body.BarrBody;

import java.util.List;

public interface MsgProvider {
    /**
     * Adjust current position of the stream in current progress. The provider
     * can find the messages that belong to [current position, current position
     * + time window). And then dispatch them when their expect start timestamp
     * matched.
     */
    void setPosition(int position);

    /**
     * Consuming times got error, calibrate the timing. Drops scheduled
     * dispatches and the sent buffer, then calls setPosition.
     */
    void resync(int msec);

    /**
     * Queued a new message with expect time for consuming it. Expect time is
     * represented by message's Timestamp property.
     */
    void addMessage(BarrBody message, boolean immediate);

    /**
     * Queued a bunch of messages with expect timing.
     */
    void addMessages(List<BarrBody> messages);

    /**
     * When block, provider will nothing but only wait to be notified.
     * 
     * @param blocked block or resume
     */
    void setBlocked(boolean blocked);

    /**
     * Resets the position and drops scheduled dispatches.
     * 
     * @param clearsent clear the sent messages buffer too
     */
    void reset(boolean clearsent);

    /**
     * Drops scheduled dispatches and both the queued and the sent messages.
     */
    void clear();

    /**
     * Messages dispatched while no consumer is set are dropped, not kept.
     */
    void setConsumer(MsgConsumer consumer);
}
