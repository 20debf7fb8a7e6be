/*
 * Holds the id, creation time and creator of one checkpoint, which CheckpointManager marshals with
 * JAXB into the checkpoint folder's descriptor file and reads back when listing. The element names
 * come from the field names, so the XML has id, created and creator under checkpoint-descriptor.
 */
package com.renvanix.storage.checkpoint.descriptor;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;

/**
 * Describes one checkpoint: its id, when it was created and by whom. It is written as XML into
 * the checkpoint's folder.
 */
@XmlRootElement(name = "checkpoint-descriptor")
@XmlAccessorType(XmlAccessType.FIELD)
public class CheckpointDescriptor {

    /**
     * Field access lets JAXB read and write the private fields directly, without setters.
     */
    @XmlElement(required = true)
    private String id;

    @XmlElement(required = true)
    private Date created;

    /**
     * The name of the user who made the checkpoint.
     */
    @XmlElement(required = true)
    private String creator;

    /**
     * For JAXB.
     */
    CheckpointDescriptor() {
    }

    public CheckpointDescriptor(final String id, final Date created, final String creator) {
        this.id = id;
        this.created = created;
        this.creator = creator;
    }

    public Date getCreated() {
        return created;
    }
}
