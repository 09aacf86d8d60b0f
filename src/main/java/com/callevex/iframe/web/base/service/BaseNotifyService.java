/*
 * Manages notification definitions and turns the enabled ones into per-user messages. Each
 * definition holds a SQL query that is run against the application data source, and every result
 * row supplies a title and content. Recipients come either from ids listed in the row itself, read
 * according to customObjType, or from the BaseNotifyObj rows configured for the definition. Role,
 * dept and position ids are expanded to user ids through BaseUserService, and duplicates are
 * removed. generateNotifyList drives generateNotify over all enabled definitions and returns the
 * built BaseNotifyUser objects; nothing here stores them.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.Db;
import cn.hutool.db.DbUtil;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseNotify;
import com.callevex.iframe.web.base.entity.BaseNotifyObj;
import com.callevex.iframe.web.base.entity.BaseNotifyParam;
import com.callevex.iframe.web.base.entity.BaseNotifyUser;
import com.callevex.iframe.web.base.mapper.BaseNotifyMapper;
import com.callevex.iframe.web.common.exception.BizException;
import com.callevex.iframe.web.common.pojo.PageRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 消息通知服务实现类
 *
 */
@Service
public class BaseNotifyService extends MPJBaseServiceImpl<BaseNotifyMapper, BaseNotify> {

    private static final Logger log = LoggerFactory.getLogger(BaseNotifyService.class);
    /**
     * Connection source on which each definition's notifySql is run through Hutool Db.
     */
    @Autowired
    DataSource dataSource;
    /**
     * Supplies the configured recipient rows used when a definition does not use custom objects.
     */
    @Autowired
    private BaseNotifyObjService baseNotifyObjService;
    @Autowired
    private BaseUserService baseUserService;

    /**
     * 分页查询消息通知
     *
     * @param pageRequest PageRequest
     * @return PageRequest
     */
    public PageRequest pageBaseNotify(PageRequest pageRequest, String searchKey, List<String> childrenValues) {
        MPJLambdaWrapper<BaseNotify> wrapper = new MPJLambdaWrapper<>();
        // The modelGroup IN filter applies only when childrenValues is non-empty. The OR between
        // title and content is grouped inside and(), so when both filters are given, a row must be
        // in a listed group and match either field. Newest rows come first.
        baseMapper.selectPage(pageRequest, wrapper
            .in(CollUtil.isNotEmpty(childrenValues), BaseNotify::getModelGroup, childrenValues)
            .and(StrUtil.isNotEmpty(searchKey), w -> w
                .like(BaseNotify::getNotifyTitle, searchKey).or()
                .like(BaseNotify::getNotifyContent, searchKey)
            ).orderByDesc(BaseNotify::getCreateTime)
        );
        return pageRequest;
    }

    /**
     * 判断是否重复数据
     *
     * @param entity 实体类
     * @return 是否重复
     */
    public boolean hasRepeat(BaseNotify entity) {
        return false;
    }
    
    /**
     * 确保信息通知存在
     *
     * @param notifyId（主键）
     * @return
     */
    private BaseNotify ensureNotifyExists(Long notifyId) {
        // Shared lookup that turns a missing id into a BizException carrying the id, so callers
        // can use the result without a null check.
        BaseNotify baseNotify = this.getById(notifyId);
        if (null==baseNotify) {
            throw new BizException("notifyId:"+notifyId+"不存在");
        }
        return baseNotify;
    }
    
    /**
     * 改变是否启用状态
     * @param notifyId
     * @return
     */
    public boolean changeNotifyEnabled(Long notifyId){
        BaseNotify baseNotify = ensureNotifyExists(notifyId);
        // Toggles the flag: 1 becomes 0, while 0 or any other value becomes 1, so a stored 2 is
        // switched on.
        if(baseNotify.getEnabled()==1) {
            baseNotify.setEnabled(0);
        }else {
            baseNotify.setEnabled(1);
        }
        // The loaded entity keeps its id, so saveOrUpdate updates that existing row.
        return this.saveOrUpdate(baseNotify);
    }

    /**
     * 生成待发消息
     *
     * @return List<BaseNotifyUser>
     */
    public List<BaseNotifyUser> generateNotifyList() {
        try {
            List<BaseNotifyUser> allNotifyList = new ArrayList<>();
            MPJLambdaWrapper<BaseNotify> wrapper = new MPJLambdaWrapper<>();
            // Only definitions with enabled equal to 1 are expanded; disabled ones produce
            // nothing.
            wrapper.eq(BaseNotify::getEnabled, 1);
            List<BaseNotify> baseNotifyList = baseMapper.selectList(wrapper);
            for (BaseNotify baseNotify : baseNotifyList) {
                // Each definition runs on its own: a failing SQL query or a bad id is logged with
                // the title and skipped, so the other definitions still yield their messages.
                try {
                    List<BaseNotifyUser> baseNotifyUserList = generateNotify(baseNotify);
                    allNotifyList.addAll(baseNotifyUserList);
                } catch (Exception e) {
                    log.error("通知标题为:【{}】的通知执行出错,{}",baseNotify.getNotifyTitle(),e.getMessage());
                }
            }
            return allNotifyList;
        } catch (Exception e) {
            // A failure outside the per-definition loop, such as in the definition query itself,
            // surfaces as a BizException carrying only the original message.
            throw new BizException(e.getMessage());
        }
    }
    
    /**
     * 获取指定通知需要生成的通知列表
     *
     * @param baseNotify
     * @return List<BaseNotifyUser>
     */
    public List<BaseNotifyUser> generateNotify(BaseNotify baseNotify) throws Exception {
        // 返回值
        List<BaseNotifyUser> baseNotifyUserList = new ArrayList<>();
        String notifySql = baseNotify.getNotifySql();
        // The stored SQL text runs as written, and each result column fills the BaseNotifyParam
        // property of the same name, which supplies notifyTitle, notifyContent and, in custom
        // mode, notifyCustomObj.
        Db db = DbUtil.use(dataSource);
        //从sql语句获取的通知对象列表
        List<BaseNotifyParam> notifyParamList = db.query(notifySql, BaseNotifyParam.class);
        //直接使用自定义通知对象
        if(baseNotify.getCustomObj()==1) {
            // Custom mode: recipients are resolved per SQL row, so different rows can reach
            // different users.
            for (BaseNotifyParam param : notifyParamList) {
                List<Long> customObjUserList = new ArrayList<>();
                String notifyObjStr = param.getNotifyCustomObj();
                List<String> multipleIdList = new ArrayList<>();
                // A null or empty notifyCustomObj leaves the id list empty, so that row produces
                // no messages.
                if(!"".equals(notifyObjStr)&&notifyObjStr!=null) {
                    //多个信息接受对象使用,分隔
                    multipleIdList = Arrays.asList(notifyObjStr.split(","));
                }
                //处理多个信息接受对象时
                for(String singleId : multipleIdList) {
                    //人员类型
                    if("USER".equals(baseNotify.getCustomObjType())) {
                        // Each comma-separated piece is parsed with Long.valueOf. A piece such as
                        // " 8" with a space throws NumberFormatException, which ends this
                        // definition. A customObjType outside the four adds nothing.
                        customObjUserList.add(Long.valueOf(singleId));
                    }
                    //角色类型
                    else if("ROLE".equals(baseNotify.getCustomObjType())) {
                        // Example: type ROLE with "3,8" adds the users of role 3 and then those of
                        // role 8; a user in both roles appears twice until distinct removes the
                        // repeat.
                        List<Long> userIdListByRoleId = baseUserService.getUserIdListByRoleId(Long.valueOf(singleId));
                        customObjUserList.addAll(userIdListByRoleId);
                    }
                    //部门类型
                    else if("DEPT".equals(baseNotify.getCustomObjType())) {
                        List<Long> userIdListByDeptId = baseUserService.getUserIdListByDeptId(Long.valueOf(singleId));
                        customObjUserList.addAll(userIdListByDeptId);
                    }
                    //职位类型
                    else if("POSITION".equals(baseNotify.getCustomObjType())) {
                        List<Long> userIdListByPositionId = baseUserService.getUserIdListByPositionId(Long.valueOf(singleId));
                        customObjUserList.addAll(userIdListByPositionId);
                    }
                }
                //结果去重
                List<Long> personIdListDistinct = customObjUserList.stream().distinct().collect(Collectors.toList());
                //为每个通知人员生成通知信息
                for (Long userId : personIdListDistinct) {
                    // One message is built per distinct user for this row. Title and content come
                    // from the row, while hyperlink and the msg, mail and sms flags come from the
                    // definition. readed starts at 0.
                    BaseNotifyUser baseNotifyUser = new BaseNotifyUser();
                    baseNotifyUser.setNotifyId(baseNotify.getNotifyId());
                    baseNotifyUser.setOrgId(baseNotify.getOrgId());
                    baseNotifyUser.setNotifyTitle(param.getNotifyTitle());
                    baseNotifyUser.setNotifyTime(new Date());
                    baseNotifyUser.setNotifyContent(param.getNotifyContent());
                    baseNotifyUser.setNotifyUser(userId);
                    baseNotifyUser.setReaded(0);
                    baseNotifyUser.setSendTime(new Date());
                    baseNotifyUser.setHyperlink(baseNotify.getHyperlink());
                    baseNotifyUser.setMsg(baseNotify.getMsg());
                    baseNotifyUser.setMail(baseNotify.getMail());
                    baseNotifyUser.setSms(baseNotify.getSms());
                    baseNotifyUserList.add(baseNotifyUser);
                }
            }
        }
        //使用设定通知对象
        else {
            //获取通知人员id数组
            List<BaseNotifyObj> baseNotifyObjList = baseNotifyObjService.getNotifyObjListByNotifyId(baseNotify.getNotifyId());
            // Configured mode: recipients are collected once from the definition's object rows and
            // shared by every SQL row.
            List<Long> notifyUserList = new ArrayList<>();
            //处理单个通知对象
            for(BaseNotifyObj baseNotifyObj : baseNotifyObjList) {
                //人员类型
                if("USER".equals(baseNotifyObj.getNotifyObjType())) {
                    // USER rows hold the user id directly; ROLE, DEPT and POSITION ids are
                    // expanded below, and other types add nothing.
                    notifyUserList.add(baseNotifyObj.getNotifyObj());
                }
                //角色类型
                else if("ROLE".equals(baseNotifyObj.getNotifyObjType())) {
                    List<Long> userIdListByRoleId = baseUserService.getUserIdListByRoleId(baseNotifyObj.getNotifyObj());
                    notifyUserList.addAll(userIdListByRoleId);
                }
                //部门类型
                else if("DEPT".equals(baseNotifyObj.getNotifyObjType())) {
                    List<Long> userIdListByDeptId = baseUserService.getUserIdListByDeptId(baseNotifyObj.getNotifyObj());
                    notifyUserList.addAll(userIdListByDeptId);
                }
                //职位类型
                else if("POSITION".equals(baseNotifyObj.getNotifyObjType())) {
                    List<Long> userIdListByPositionId = baseUserService.getUserIdListByPositionId(baseNotifyObj.getNotifyObj());
                    notifyUserList.addAll(userIdListByPositionId);
                }
            }
            //结果去重
            List<Long> personIdListDistinct = notifyUserList.stream().distinct().collect(Collectors.toList());

            //为每条SQL结果和每个通知人员生成通知信息
            for (BaseNotifyParam param : notifyParamList) {
                // Cross product of rows and users: 2 SQL rows, with objects USER 5 and ROLE 3
                // resolving to users 5 and 7, give distinct users [5, 7] and 4 messages. An empty
                // SQL result gives no messages, whatever the recipients.
                for (Long userId : personIdListDistinct) {
                    BaseNotifyUser baseNotifyUser = new BaseNotifyUser();
                    baseNotifyUser.setNotifyId(baseNotify.getNotifyId());
                    baseNotifyUser.setOrgId(baseNotify.getOrgId());
                    baseNotifyUser.setNotifyTitle(param.getNotifyTitle());
                    baseNotifyUser.setNotifyTime(new Date());
                    baseNotifyUser.setNotifyContent(param.getNotifyContent());
                    baseNotifyUser.setNotifyUser(userId);
                    baseNotifyUser.setReaded(0);
                    baseNotifyUser.setSendTime(new Date());
                    baseNotifyUser.setHyperlink(baseNotify.getHyperlink());
                    baseNotifyUser.setMsg(baseNotify.getMsg());
                    baseNotifyUser.setMail(baseNotify.getMail());
                    baseNotifyUser.setSms(baseNotify.getSms());
                    baseNotifyUserList.add(baseNotifyUser);
                }
            }
        }
        // The list is empty when the SQL returns no rows or no recipient resolves to a user.
        return baseNotifyUserList;
    }

}
