/*
 * Serializable task result that holds either a status code with an entity or a success event; each
 * constructor leaves the other constructor's fields at their defaults.
 */
package eps.focuspro.taskUtils.core;

import java.io.Serializable;

public class ResponseData implements Serializable{

    private int status;
    private Serializable entity;
    private SuccessEventData successEventData;

    public ResponseData(int status, Serializable entity) {
        this.status = status;
        this.entity = entity;
    }


    /**
     * Status stays 0 and entity stays null, so readers tell the two kinds apart by which fields
     * are set.
     */
    public ResponseData(SuccessEventData successEventData) {
        this.successEventData = successEventData;
    }


    public int getStatus() {
        return status;
    }

    public Serializable getEntity() {
        return entity;
    }

    public SuccessEventData getSuccessEventData() {
        return successEventData;
    }
}
