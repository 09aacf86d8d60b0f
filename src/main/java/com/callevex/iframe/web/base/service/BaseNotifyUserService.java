/*
 * Stores one notification row per recipient and pushes each saved row to that recipient over a
 * STOMP user destination through the injected SimpMessagingTemplate. New rows get readed set to 0,
 * the read-marking methods set it to 1, and the paging and counting queries filter on that flag
 * per notifyUser id. Each send first sets the template's user destination prefix to
 * CLIENT_SUBSCRIBE_PRFIX and then addresses the message by the recipient id's string form plus
 * SOCKET_PATH, so clients must subscribe under that prefix and path.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseNotifyUser;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseNotifyUserMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

@Service
public class BaseNotifyUserService extends MPJBaseServiceImpl<BaseNotifyUserMapper, BaseNotifyUser> {

    @Autowired
    private BaseUserService baseUserService;

    private static final String CLIENT_SUBSCRIBE_PRFIX = "/baseNotify";
    public static final String SOCKET_PATH = "/notify";

    /**
     * Reports no duplicate for any entity and ignores its argument.
     */
    public boolean hasRepeat(BaseNotifyUser entity) {
        return false;
    }

    @Autowired
    private SimpMessagingTemplate simpMessagingTemplate;

    //分页加载所有通知
    public PageRequest pageBaseNotifyUser(PageRequest pageRequest, String searchKey, Integer readed, Long userId) {
        MPJLambdaWrapper<BaseNotifyUser> wrapper = new MPJLambdaWrapper<>();

        // The title/content OR sits inside and() so it cannot widen the result past the userId
        // filter; readed is filtered only when given, an empty searchKey adds no text condition,
        // and the newest rows come first.
        wrapper.eq(BaseNotifyUser::getNotifyUser, userId)
                .eq(readed != null, BaseNotifyUser::getReaded, readed)
                .and(StrUtil.isNotEmpty(searchKey), w -> w
                        .like(BaseNotifyUser::getNotifyTitle, searchKey)
                        .or()
                        .like(BaseNotifyUser::getNotifyContent, searchKey)
                ).orderByDesc(BaseNotifyUser::getCreateTime);

        // selectPage fills the given PageRequest with records and totals, so the same object is
        // returned.
        baseMapper.selectPage(pageRequest, wrapper);
        return pageRequest;
    }

    //单个用户发送通知
    public BaseNotifyUser generateAndSendNotifyUser(BaseNotifyUser baseNotifyUser) {
        // 设置通知时间
        baseNotifyUser.setNotifyTime(new Date());
        baseNotifyUser.setSendTime(new Date());
        // Readed 0 is the unread value that getUnreadCount and allRead select on.
        baseNotifyUser.setReaded(0);
        // 保存通知到数据库
        this.saveOrUpdate(baseNotifyUser);

        // 发送websocket消息
        simpMessagingTemplate.setUserDestinationPrefix(CLIENT_SUBSCRIBE_PRFIX);
        // The row is saved before the push so the payload carries its id; notifyUser must be set
        // or toString() throws a NullPointerException.
        simpMessagingTemplate.convertAndSendToUser(
                baseNotifyUser.getNotifyUser().toString(),
                SOCKET_PATH,
                baseNotifyUser
        );

        return baseNotifyUser;
    }

    //通知所有用户
    public BaseNotifyUser generateAndSendAllUser(BaseNotifyUser baseNotifyUser) {
        List<BaseNotifyUser> list = new ArrayList<>();
        // Loads every user; with no users the batch is empty and nothing is pushed.
        List<Long> userIdList = baseUserService.list().stream().map(
                BaseUser::getUserId).collect(Collectors.toList());
        // Rows are saved first and messages pushed only after the batch save, so each pushed
        // notification carries its stored id.
        userIdList.forEach(userId -> {
            // 每个用户单独一条通知记录
            BaseNotifyUser notifyUser = BeanUtil.copyProperties(baseNotifyUser, BaseNotifyUser.class);
            // Each copy gets its own timestamps and unread flag; the template object passed in is
            // never saved itself.
            notifyUser.setNotifyTime(new Date());
            notifyUser.setSendTime(new Date());
            notifyUser.setReaded(0);
            //给每个用户更新接收数据
            notifyUser.setNotifyUser(userId);
            list.add(notifyUser);
        });
        this.saveOrUpdateBatch(list);
        list.forEach(notifyUser -> {
            // 发送websocket消息
            simpMessagingTemplate.setUserDestinationPrefix(CLIENT_SUBSCRIBE_PRFIX);
            simpMessagingTemplate.convertAndSendToUser(
                    notifyUser.getNotifyUser().toString(),
                    SOCKET_PATH,
                    notifyUser
            );
        });
        // Returns the caller's template rather than the saved copies, so no per-user id reaches
        // the caller.
        return baseNotifyUser;
    }

    //标记一条消息已读
    public BaseNotifyUser markRead(Long notifyUserId) {
        // getById yields null for an unknown id, so the id must name an existing row; calling this
        // on a row that is already read refreshes its readTime.
        BaseNotifyUser baseNotifyUser = this.getById(notifyUserId);
        baseNotifyUser.setReaded(1);
        baseNotifyUser.setReadTime(new Date());
        this.saveOrUpdate(baseNotifyUser);
        return baseNotifyUser;
    }

    //标记所有消息已读
    public boolean allRead(Long userId) {
        MPJLambdaWrapper<BaseNotifyUser> wrapper = new MPJLambdaWrapper<>();

        wrapper.eq(BaseNotifyUser::getNotifyUser, userId)
                .eq(BaseNotifyUser::getReaded, 0);
        // Only unread rows are loaded, so rows read earlier keep their original readTime.
        List<BaseNotifyUser> baseNotifyUserList = baseMapper.selectList(wrapper);
        for (BaseNotifyUser baseNotifyUser : baseNotifyUserList) {
            baseNotifyUser.setReaded(1);
            baseNotifyUser.setReadTime(new Date());
        }
        return this.saveOrUpdateBatch(baseNotifyUserList);
    }

    //获取未读消息数量
    public Long getUnreadCount(Long userId) {
        MPJLambdaWrapper<BaseNotifyUser> wrapper = new MPJLambdaWrapper<>();

        wrapper.eq(BaseNotifyUser::getNotifyUser, userId)
                .eq(BaseNotifyUser::getReaded, 0);

        return baseMapper.selectCount(wrapper);
    }

}
