/*
 * Maps one row of the act_ge_bytearray table to a serializable object for MyBatis-Plus, binding
 * each field to its underscore-suffixed column through @TableId or @TableField. Other code reads
 * and writes the private fields through the hand-written setters and getters, which assign and
 * return the stored references without copying them.
 */
package com.callevex.iframe.web.camunda.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

@TableName("act_ge_bytearray")
public class ActGeBytearray implements Serializable {

    /**
     * The id_ column is the primary key that MyBatis-Plus uses for by-id selects, updates and
     * deletes; no id type is set here, so key generation on insert follows the global MyBatis-Plus
     * configuration.
     */
    @TableId(value = "id_")
    private String id;
    @TableField(value = "rev_")
    private Integer rev;

    @TableField(value = "name_")
    private String name;

    @TableField(value = "deployment_id_")
    private String deploymentId;

    /**
     * The bytes_ column holds raw binary content and is carried as a byte array, null when the
     * column is NULL.
     */
    @TableField(value = "bytes_")
    private byte[] bytes;

    /**
     * This is a Boolean rather than a boolean, so a NULL generated_ column reads back as null
     * instead of false.
     */
    @TableField(value = "generated_")
    private Boolean generated;

    @TableField(value = "tenant_id_")
    private String tenantId;
    @TableField(value = "type_")
    private Integer type;

    @TableField(value = "create_time_")
    private Date createTime;

    @TableField(value = "root_proc_inst_id_")
    private String rootProcInstId;

    @TableField(value = "removal_time_")
    private Date removalTime;
    /**
     * exist = false tells MyBatis-Plus that this serialization constant is not a column to select
     * or write.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;


    public void setId(final String id)
    {
        this.id = id;
    }

    public void setRev(final Integer rev)
    {
        this.rev = rev;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setDeploymentId(final String deploymentId)
    {
        this.deploymentId = deploymentId;
    }

    /**
     * The caller's array is stored as is, so later writes into that array also change this
     * entity's content.
     */
    public void setBytes(final byte[] bytes)
    {
        this.bytes = bytes;
    }

    public void setGenerated(final Boolean generated)
    {
        this.generated = generated;
    }

    public void setTenantId(final String tenantId)
    {
        this.tenantId = tenantId;
    }

    public void setType(final Integer type)
    {
        this.type = type;
    }

    public void setCreateTime(final Date createTime)
    {
        this.createTime = createTime;
    }

    public void setRootProcInstId(final String rootProcInstId)
    {
        this.rootProcInstId = rootProcInstId;
    }

    public void setRemovalTime(final Date removalTime)
    {
        this.removalTime = removalTime;
    }

    public String getId()
    {
        return this.id;
    }

    public Integer getRev()
    {
        return this.rev;
    }

    public String getName()
    {
        return this.name;
    }

    public String getDeploymentId()
    {
        return this.deploymentId;
    }

    /**
     * This returns the held array itself, not a copy; writing into the result changes what an
     * update would store.
     */
    public byte[] getBytes()
    {
        return this.bytes;
    }

    public Boolean getGenerated()
    {
        return this.generated;
    }

    public String getTenantId()
    {
        return this.tenantId;
    }

    public Integer getType()
    {
        return this.type;
    }

    public Date getCreateTime()
    {
        return this.createTime;
    }

    public String getRootProcInstId()
    {
        return this.rootProcInstId;
    }

    public Date getRemovalTime()
    {
        return this.removalTime;
    }
}
