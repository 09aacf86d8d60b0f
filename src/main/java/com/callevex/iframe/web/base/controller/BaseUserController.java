/*
 * Serves the user management REST endpoints under /base/baseUser, passing each request to the
 * user, user-position, subordinate, role-user or role-auth service and wrapping the outcome in a
 * JsonResult built with OK or ERROR. Several paging handlers hand a bound PageRequest to the
 * service and send that same object back, so results reach the client only through what the
 * service writes into it. Deleting a user spans three stores inside one transaction. The ID-list
 * endpoint parses comma-separated strings itself. All handlers but getAllUserPosition carry OptLog
 * with a type and title.
 */
package com.callevex.iframe.web.base.controller;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.entity.BaseUserPosition;
import com.callevex.iframe.web.base.entity.BaseUserSubordinate;
import com.callevex.iframe.web.base.mapper.BaseUserPositionMapper;
import com.callevex.iframe.web.base.pojo.BaseUserRoleRequest;
import com.callevex.iframe.web.base.pojo.FilterUserRequest;
import com.callevex.iframe.web.base.service.BaseRoleAuthService;
import com.callevex.iframe.web.base.service.BaseRoleUserService;
import com.callevex.iframe.web.base.service.BaseUserPositionService;
import com.callevex.iframe.web.base.service.BaseUserService;
import com.callevex.iframe.web.base.service.BaseUserSubordinateService;
import com.callevex.iframe.web.common.anno.OptLog;
import com.callevex.iframe.web.common.controller.BaseController;
import com.callevex.iframe.web.common.embed.dict.OptType;
import com.callevex.iframe.web.common.pojo.JsonResult;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.SecurityUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static com.callevex.iframe.web.common.embed.dict.OptType.SAVE;
import static com.callevex.iframe.web.common.embed.dict.OptType.SELECT;
import static com.callevex.iframe.web.common.pojo.JsonResult.ERROR;
import static com.callevex.iframe.web.common.pojo.JsonResult.OK;

@Api(tags = "用户管理")
@RestController
@Validated
@RequestMapping("/base/baseUser")
public class BaseUserController extends BaseController {
    @Autowired
    BaseUserService baseService;
    @Autowired
    BaseUserPositionService baseUserPositionService;
    @Autowired
    BaseUserSubordinateService baseUserSubordinateService;
    @Resource
    BaseRoleUserService baseRoleUserService;
    @Resource
    BaseRoleAuthService baseRoleAuthService;

    /**
     * The required flags on orgId, deptId and userStatus are Swagger documentation only and do not
     * stop binding, so any of them can arrive null.
     */
    @ApiOperation("分页查询用户列表")
    @GetMapping("/page")
    @OptLog(type = SELECT, title = "分页查询用户列表")
    public JsonResult page(PageRequest pageRequest,
                           @ApiParam(value = "组织机构ID", required = true) Long orgId,
                           @ApiParam(value = "部门ID", required = true) Long deptId,
                           @ApiParam(value = "用户状态", required = true) String userStatus,
                           @ApiParam("模糊搜索用户名和登录名") String searchKey) {
        // With a null orgId the service is skipped and pageRequest goes back exactly as bound from
        // the query parameters, with no records filled in by this handler.
        if (orgId != null)
            baseService.pageUserByOrgId(pageRequest, orgId, deptId, userStatus, searchKey);
        return OK().data(pageRequest);
    }

    @ApiOperation("根据当前登陆人单位查询用户列表-分页")
    @GetMapping("/pageWithLoginUser")
    @OptLog(type = SELECT, title = "根据当前登陆人单位查询用户列表-分页")
    public JsonResult pageWithLoginUser(PageRequest pageRequest,
                                        @ApiParam("部门ID,为空则不根据部门过滤") Long deptId,
                                        @ApiParam("模糊搜索用户名和登录名") String searchKey) {
        // There is no orgId guard here, and the service's return value is ignored; the response is
        // whatever the service leaves in pageRequest.
        baseService.pageWithLoginUser(pageRequest, deptId, searchKey);
        return OK().data(pageRequest);
    }

    @ApiOperation("获取用户列表")
    @GetMapping("/listAllUser")
    @OptLog(type = SELECT, title = "获取用户列表")
    public JsonResult listAllUser(@ApiParam(value = "tab ID", required = true) String activeKey,
                                  @ApiParam(value = "组织机构ID", required = true) Long orgId,
                                  @ApiParam(value = "部门ID", required = true) Long deptId,
                                  @ApiParam(value = "职位ID", required = false) Long positionId,
                                  @ApiParam("模糊搜索用户名和登录名") String searchKey) {
        return OK().data(baseService.listAllUser(activeKey, orgId, deptId, positionId, searchKey));
    }

    @ApiOperation("通过登录人组织机构获取用户列表")
    @GetMapping("/listByLoginUserOrg")
    @OptLog(type = SELECT, title = "通过登录人组织机构获取用户列表")
    public JsonResult listByLoginUserOrg(@ApiParam(value = "部门ID", required = true) Long deptId,
                                         @ApiParam("模糊搜索用户名和登录名") String searchKey) {
        return OK().data(baseService.listByLoginUserOrg(deptId, searchKey));
    }

    @ApiOperation("通过登录人部门获取用户列表")
    @GetMapping("/listByLoginUserDept")
    @OptLog(type = SELECT, title = "通过登录人部门获取用户列表")
    public JsonResult listByLoginUserDept(@ApiParam("模糊搜索用户名和登录名") String searchKey) {
        return OK().data(baseService.listByLoginUserDept(searchKey));
    }

    @ApiOperation("根据组织机构id获取用户列表")
    @GetMapping("/listByOrgId")
    @OptLog(type = SELECT, title = "获取用户列表")
    public JsonResult listByOrgId(@ApiParam("组织机构ID") Long orgId) {
        return OK().data(baseService.listByOrgId(orgId));
    }

    @ApiOperation("获取用户列表")
    @GetMapping("/list")
    @OptLog(type = SELECT, title = "获取用户列表")
    public JsonResult list() {
        return OK().data(baseService.userList());
    }


    @ApiOperation("根据角色获取用户列表")
    @GetMapping("/listByPositionId")
    @OptLog(type = SELECT, title = "获取用户列表")
    public JsonResult listByPositionId(PageRequest pageRequest,
                                       @ApiParam(value = "模糊搜索", required = false) String searchKey,
                                       @ApiParam(value = "岗位Id", required = true) @RequestParam Long positionId) {
        // The inner join keeps only users that have a user-position row whose positionId matches.
        // No distinct is applied, so a user linked twice to the same position would come back
        // twice.
        MPJLambdaWrapper<BaseUser> wrapper = new MPJLambdaWrapper<BaseUser>()
                .selectAll(BaseUser.class)
                .innerJoin(BaseUserPosition.class, BaseUserPosition::getUserId, BaseUser::getUserId)
                .eq(BaseUserPosition::getPositionId, positionId);
        // The two likes are grouped inside and(...) so the OR stays in parentheses. Without the
        // grouping, "positionId = 5 AND name LIKE x OR code LIKE x" would match any user whose
        // code matched, whatever their position. A null or blank searchKey adds no filter.
        if (StringUtils.isNotBlank(searchKey))
            wrapper.and(w -> w.like(BaseUser::getEmpName, searchKey).or().like(BaseUser::getEmpCode, searchKey));
        // Unlike the other paging endpoints, this one returns the value of selectJoinListPage
        // rather than pageRequest.
        return OK().data(baseService.selectJoinListPage(pageRequest, BaseUser.class, wrapper));
    }

    @ApiOperation("保存用户信息")
    @PostMapping("/save")
    @OptLog(type = SAVE, title = "保存用户信息")
    public JsonResult<BaseUser> save(@RequestBody @Validated BaseUser entity) {
        // The login-name repeat check runs first, and a repeat returns ERROR without calling
        // saveUser.
        if (baseService.hasRepeat(entity))
            return ERROR("用户登录名重复");
        // The service builds the JsonResult here, so its status and message pass through
        // unchanged.
        return baseService.saveUser(entity);
    }

    @ApiOperation("保存用户基础信息")
    @PostMapping("/saveUserBasicParam")
    @OptLog(type = SAVE, title = "保存用户基础信息")
    public JsonResult<BaseUser> saveUserBasicParam(@RequestBody @Validated BaseUser entity) {
        // Unlike save, this path runs no login-name repeat check before the service call.
        return OK().data(baseService.saveUserBasicParam(entity));
    }

    @ApiOperation("重置密码")
    @GetMapping("/resetPassword")
    @OptLog(type = OptType.RESET_PASSWORD, title = "重置密码")
    public JsonResult<String> resetPassword(@ApiParam(value = "用户ID", required = true) @NotNull(message = "用户ID不能为空") Long id) {
        // The password is fetched once, so the value stored by resetPassword is the same one
        // echoed in both the message and the data. The @NotNull on id takes effect because the
        // class is @Validated.
        String password = baseService.getDefaultPassword();
        baseService.resetPassword(id, password);
        return OK("密码重置成功,默认密码:" + password).data(password);
    }

    @ApiOperation("根据ID获取用户信息")
    @GetMapping("/getById")
    @OptLog(type = SELECT, title = "根据ID获取用户信息")
    public JsonResult<BaseUser> getById(@ApiParam(value = "用户ID", required = true) @NotNull(message = "用户ID不能为空") Long id) {
        // Positions and subordinates are set on the user only when their lists are non-empty.
        // Otherwise those fields keep whatever getById loaded.
        BaseUser user = baseService.getById(id);
        //查询用户身份信息
        List<BaseUserPosition> positions = baseUserPositionService.getBaseUserPositionByUserId(id);
        if (CollUtil.isNotEmpty(positions)) {
            user.setBaseUserPositions(positions);
        }
        //根据用户Id查询上下级信息
        List<BaseUserSubordinate> subordinates = baseUserSubordinateService.getBaseUserSubordinateByUserId(id);
        if (CollUtil.isNotEmpty(subordinates)) {
            user.setBaseUserSubordinates(subordinates);
        }
        return OK().data(user);
    }

    @ApiOperation("根据ID删除用户信息")
    @GetMapping("/deleteById")
    @OptLog(type = OptType.DELETE, title = "根据ID删除用户信息")
    @Transactional(rollbackFor = Exception.class)
    public JsonResult deleteById(@ApiParam(value = "用户ID", required = true) @NotNull(message = "用户ID不能为空") Long id) {
        // rollbackFor = Exception.class makes checked exceptions roll back too, since Spring by
        // default rolls back only on unchecked ones. The user row goes first, then the user's
        // position rows through the service's base mapper cast to BaseUserPositionMapper, then the
        // subordinates.
        baseService.deleteById(id);
        ((BaseUserPositionMapper) baseUserPositionService.getBaseMapper()).delete(new QueryWrapper<BaseUserPosition>().lambda().eq(BaseUserPosition::getUserId, id));
        baseUserSubordinateService.deleteByUserId(id);
        // The cache reload runs after all three deletes have been issued, within the same
        // transaction.
        baseService.reloadTransCache();
        return OK();
    }

    @ApiOperation("修改密码")
    @PostMapping("/changePassword")
    @OptLog(type = OptType.UPDATE, title = "修改密码")
    public JsonResult changePassword(@ApiParam(value = "用户ID", required = true) @NotNull(message = "用户ID不能为空") Long userId,
                                     @ApiParam(value = "原密码", required = true) @NotNull(message = "原密码不能为空") String oldPwd,
                                     @ApiParam(value = "新密码", required = true) @NotNull(message = "新密码不能为空") String newPwd) {
        // The three values are bound as request parameters rather than a body, and each must be
        // non-null under @Validated. The service's JsonResult is returned as is.
        return baseService.changePassword(userId, oldPwd, newPwd);
    }

    @ApiOperation("根据用户ID获取角色信息")
    @GetMapping("/getRoleByUserId")
    @OptLog(type = OptType.SELECT, title = "根据用户ID获取角色信息")
    public JsonResult getRoleByUserId(@ApiParam(value = "用户ID", required = true) @NotNull(message = "用户ID不能为空") Long userId) {
        return OK().data(baseRoleUserService.getRoleByUserId(userId));
    }

    @ApiOperation("添加用户角色")
    @PostMapping("/addUserRoles")
    @OptLog(type = OptType.SAVE, title = "添加用户角色")
    public JsonResult addUserRoles(@RequestBody BaseUserRoleRequest request) {
        // userId and roleIds are read from the body and passed on without any check here.
        baseRoleUserService.addUserRoles(request.getUserId(), request.getRoleIds());
        return OK();
    }

    @ApiOperation("根据用户ID获取所有权限信息")
    @GetMapping("/getAuthByUserId")
    @OptLog(type = OptType.SELECT, title = "根据ID获取用户信息")
    public JsonResult getAuthByUserId(@ApiParam(value = "用户ID", required = true) @NotNull(message = "用户ID不能为空") Long userId) {
        return OK().data(baseRoleAuthService.getAuthByUserId(userId));
    }

    @ApiOperation("根据多个id获取user信息")
    @PostMapping("/getUsersByIds")
    @OptLog(type = OptType.SELECT, title = "根据多个id获取user信息")
    public JsonResult getUsersByIds(@RequestBody List<Long> ids) {
        // CollUtil.isEmpty is true for both a null and an empty list, so either case returns ERROR
        // before any query runs.
        if (CollUtil.isEmpty(ids)) {
            return ERROR("用户ID不能为空");
        }
        List<BaseUser> users = baseService.listByIds(ids);
        return OK().data(users);
    }

    @ApiOperation("获取当前用户的下属列表")
    @GetMapping("/getUnderlings")
    @OptLog(type = OptType.SELECT, title = "获取当前用户的下属列表")
    public JsonResult getUnderlings() {
        // The user ID comes from SecurityUtil rather than the request, so a caller can only get
        // the list for the logged-in user.
        return OK().data(baseService.getUnderlingsByUserId(SecurityUtil.getLoginUserId()));
    }

    @ApiOperation("获取当前用户的下属列表-v2")
    @GetMapping("/getSubordinates")
    @OptLog(type = OptType.SELECT, title = "获取当前用户的下属列表-v2")
    public JsonResult getSubordinates() {
        // This follows the same login-user rule as getUnderlings but calls getSubordinateByUserId
        // instead.
        return OK().data(baseService.getSubordinateByUserId(SecurityUtil.getLoginUserId()));
    }

    /**
     * With no OptLog annotation, calls to this endpoint are not recorded under an operation type.
     */
    @ApiOperation("获取所有用户岗位信息")
    @GetMapping("/getAllUserPosition")
    public JsonResult getAllUserPosition() {
        // 查询所有用户的岗位信息
        List<BaseUser> list = baseService.getAllUserPosition();
        return OK().data(list);
    }

    @ApiOperation("分页查询用户列表")
    @GetMapping("/pageUserForFilter")
    @OptLog(type = SELECT, title = "分页查询用户列表")
    public JsonResult pageUserForFilter(PageRequest pageRequest, FilterUserRequest filterUserRequest) {
        // The filter fields bind from query parameters into FilterUserRequest, and the result is
        // returned through pageRequest like the other paging handlers.
        baseService.pageUserForFilter(pageRequest, filterUserRequest);
        return OK().data(pageRequest);
    }

    @ApiOperation("根据多个id获取user信息")
    @GetMapping("/getUserListByIds")
    @OptLog(type = OptType.SELECT, title = "根据多个id获取user信息")
    public JsonResult getUserListByIds(PageRequest pageRequest, String ids, String notIn, @ApiParam(defaultValue = "false") Boolean page) {
        List<BaseUser> list = new ArrayList<>();
        // A null string counts as no entries, and blank pieces are dropped. Any non-numeric piece
        // makes Long.valueOf throw NumberFormatException.
        List<Long> notInArr = Arrays.stream(notIn == null ? new String[0] : notIn.split(",")).filter(StringUtils::isNotBlank).map(Long::valueOf).collect(Collectors.toList());
        // Worked example: ids "1,2,,3" with notIn "2" gives notInArr [2] and idArr [1, 3]. The
        // empty piece between the commas is skipped, and 2 is removed by the contains check.
        List<Long> idArr = Arrays.stream(ids == null ? new String[0] : ids.split(",")).filter(StringUtils::isNotBlank).map(Long::valueOf).filter(id -> !notInArr.contains(id)).collect(Collectors.toList());
        // When nothing remains after filtering, a plain empty list is returned without querying,
        // even when page is true.
        if (CollUtil.isEmpty(idArr)) {
            return OK().data(list);
        }
        list = baseService.listByIds(idArr);
        // a missing page parameter counts as false
        if (Boolean.TRUE.equals(page)) {
            // The full result becomes one page, and the incoming current and size are overwritten.
            // For example, 3 users give current 1, size 3 and total 3. Records and rows both hold
            // the same list.
            pageRequest.setRecords(list);
            pageRequest.setRows(list);
            pageRequest.setCurrent(1L);
            pageRequest.setSize(list.size());
            pageRequest.setTotal(list.size());
            return OK().data(pageRequest);
        }
        // When page is not TRUE, the bare list is returned instead of a PageRequest.
        return OK().data(list);
    }
}
