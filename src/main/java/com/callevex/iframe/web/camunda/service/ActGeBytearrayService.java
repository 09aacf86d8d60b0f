/*
 * Service over ActGeBytearrayMapper that adds one operation: overwriting the bytes column of the
 * single record with a given id. Other CRUD operations come from the base service.
 */
package com.callevex.iframe.web.camunda.service;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.github.yulichang.base.MPJBaseServiceImpl;
import com.callevex.iframe.web.camunda.entity.ActGeBytearray;
import com.callevex.iframe.web.camunda.mapper.ActGeBytearrayMapper;

import org.springframework.stereotype.Service;

@Service
public class ActGeBytearrayService  extends MPJBaseServiceImpl<ActGeBytearrayMapper, ActGeBytearray> {

    /**
     * 更新字节数组内容
     * @param id
     * @param bytes
     */
    public void updateActBytes(String id ,byte[] bytes){

        // A wrapper is used instead of an entity so that the update writes only the bytes column.
        LambdaUpdateWrapper<ActGeBytearray>  lambdaUpdateWrapper  =  new LambdaUpdateWrapper();

        lambdaUpdateWrapper.set(ActGeBytearray::getBytes,  bytes );
        lambdaUpdateWrapper.eq(ActGeBytearray::getId, id);

        // With a null entity the SET clause comes only from the wrapper; the affected-row count
        // returned by update is not passed back to the caller.
        baseMapper.update(null, lambdaUpdateWrapper);

    }

}
