package com.mitario.baseapp.api;

/**
 * Reply of the push service to a topic message (Gson-mapped), e.g. {"message_id":123}.
 */
public class NotifResponse {

    private Long message_id;

    public Long getMessage_id() {
        return message_id;
    }
}
