/*
 * Serves news items through single reads that can log a view, a published list with time-limited
 * pinning, batch status changes and two paged searches. A single read goes through the browse
 * service twice: it stores a view row before the item is loaded, then supplies the view count
 * afterwards. The returned count therefore includes the view just logged. Queries that join the
 * topic or the publisher keep the news row even when the joined row is logically deleted.
 */
package com.callevex.iframe.web.base.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.github.yulichang.base.MPJBaseServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.callevex.iframe.web.base.entity.BaseNews;
import com.callevex.iframe.web.base.entity.BaseNewsBrowse;
import com.callevex.iframe.web.base.entity.BaseNewsTopic;
import com.callevex.iframe.web.base.entity.BaseUser;
import com.callevex.iframe.web.base.mapper.BaseNewsMapper;
import com.callevex.iframe.web.common.pojo.PageRequest;
import com.callevex.iframe.web.common.utils.SecurityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 新闻公告 服务实现类
 * </p>
 */
@Service
public class BaseNewsService extends MPJBaseServiceImpl<BaseNewsMapper, BaseNews> {

    @Autowired
    private BaseNewsBrowseService baseNewsBrowseService;

    /**
     * browseFlag must be non-null and the news item must exist. The flag is unboxed, and the
     * loaded row is used without a null check.
     */
    public BaseNews getById(Long newsId,Boolean browseFlag){
        if (browseFlag){
            BaseNewsBrowse baseNewsBrowse = new BaseNewsBrowse();
            baseNewsBrowse.setNewsId(newsId);
            baseNewsBrowse.setBrowseBy(SecurityUtil.getLoginUser().getUserId());
            baseNewsBrowse.setBrowseTime(new Date());
            baseNewsBrowseService.save(baseNewsBrowse);
        }
        MPJLambdaWrapper<BaseNews> wrapper = new MPJLambdaWrapper<>();
        // logicDelToOn moves the joined tables' logical-delete filter into the ON clauses. A
        // deleted topic or publisher then only blanks the joined columns and does not hide the
        // news item.
        wrapper.selectAll(BaseNews.class)
                .select(BaseNewsTopic::getShowPublish)
                .select(BaseUser::getDeptId)
                .select(BaseNewsTopic::getViewBrowseRec)
                .leftJoin(BaseNewsTopic.class, BaseNewsTopic::getTopicId, BaseNews::getTopicId)
                .leftJoin(BaseUser.class, BaseUser::getUserId, BaseNews::getPublishBy)
                .eq(BaseNews::getNewsId, newsId)
                .logicDelToOn()
        ;
        BaseNews baseNews = baseMapper.selectOne(wrapper);
        baseNews.setBrowseCount(baseNewsBrowseService.countByNewsId(newsId));
        return baseNews;
    }

    /**
     * Returns published items only, with just the title, id, publish time and pinning fields
     * filled.
     */
    public List<BaseNews> listByPublish(){
        MPJLambdaWrapper<BaseNews> wrapper = new MPJLambdaWrapper<>();
        List<BaseNews> baseNewsList = baseMapper.selectList(wrapper.select(BaseNews::getNewsTitle,BaseNews::getNewsId,BaseNews::getPublishTime,BaseNews::getTopped,BaseNews::getTopDays)
                .eq(BaseNews::getPublishStatus, 1) // 只要已发布的
                .orderByDesc(BaseNews::getTopped)
                .orderByDesc(BaseNews::getPublishTime)
        );
        List<BaseNews> toppedList = new ArrayList<>();
        List<BaseNews> publishTimeList = new ArrayList<>();
        for (BaseNews news : baseNewsList) {
            // An item stays pinned while its top days exceed the whole days since publishing. With
            // 3 top days, an item published 2 days ago is pinned; at 3 days it drops into the
            // dated list.
            if (news.getTopped() == 1 && news.getTopDays() != null && news.getTopDays() > DateUtil.betweenDay(news.getPublishTime(), new Date(), false)){
                toppedList.add(news);
            }else{
                publishTimeList.add(news);
            }
        }
        // Pinned items keep the query order, topped first and then newest. The rest are re-sorted
        // newest first, because expired topped items arrive ahead of the untopped ones.
        publishTimeList.sort(((o1, o2) -> Long.compare(o2.getPublishTime().getTime(), o1.getPublishTime().getTime())));
        toppedList.addAll(publishTimeList);
        return toppedList;
    }

    /**
     * Takes comma-separated ids; "3,7" gives two updates. An id with spaces or an empty piece
     * fails in Long.parseLong.
     */
    public void  updateStatusById(String newsIds,Integer status){
        // One entity is reused for every id, and each pass overwrites only the id and the status.
        BaseNews baseNews = new BaseNews();
        String[] split = newsIds.split(",");
        // Publishing stamps the current user and time. Other statuses leave those fields unset on
        // the entity.
        if (status == 1){
            baseNews.setPublishBy(SecurityUtil.getLoginUser().getUserId());
            baseNews.setPublishTime(new Date());
        }
        for (String newsId : split) {
            baseNews.setNewsId(Long.parseLong(newsId));
            baseNews.setPublishStatus(status);
            baseMapper.updateById(baseNews);
        }
    }


    /**
     * Covers every status. It matches titles containing the search text when the text is not
     * blank, filters by topic when one is given, and orders by highest id first.
     */
    public PageRequest pageBaseNews(PageRequest pageRequest,String search,Long topicId){
        MPJLambdaWrapper<BaseNews> wrapper = new MPJLambdaWrapper<>();
        baseMapper.selectPage(pageRequest, wrapper.selectAll(BaseNews.class)
                .like(StrUtil.isNotBlank(search), BaseNews::getNewsTitle, search)
                .eq(topicId != null, BaseNews::getTopicId, topicId)
                .orderByDesc(BaseNews::getNewsId));
        return pageRequest;
    }


    /**
     * Like the listing above, but limited to published items and adding the publisher's department
     * id from the joined user.
     */
    public PageRequest pagePublishNews(PageRequest pageRequest, String search, Long topicId){
        MPJLambdaWrapper<BaseNews> wrapper = new MPJLambdaWrapper<>();
        baseMapper.selectPage(pageRequest, wrapper.selectAll(BaseNews.class)
                .select(BaseUser::getDeptId)
                .leftJoin(BaseUser.class, BaseUser::getUserId, BaseNews::getPublishBy)
                .like(StrUtil.isNotBlank(search), BaseNews::getNewsTitle, search)
                .eq(BaseNews::getPublishStatus,1)
                .eq(topicId != null, BaseNews::getTopicId, topicId)
                .logicDelToOn()
                .orderByDesc(BaseNews::getNewsId));
        return pageRequest;
    }


    /**
     * Always false, so no item counts as a duplicate.
     */
    public boolean hasRepeat(BaseNews entity) {
        return false;
    }
}
