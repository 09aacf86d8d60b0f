/*
 * At startup, scans the com.callevex packages for enums that declare built-in dictionaries,
 * parameters and menus, and turns each enum constant into an in-memory model. It then reconciles
 * those models with the rows read through BaseModuleService, inserting missing rows and, for
 * parameters only, updating changed ones. Finally it caches every stored parameter by code for the
 * public getters. The load steps must run before the sync steps, because each sync iterates a list
 * that a load fills. The parameter cache is rebuilt last, so it includes rows saved moments
 * earlier.
 */
package com.callevex.iframe.web.module;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.TimeInterval;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StrUtil;

import com.fhs.trans.service.impl.DictionaryTransService;
import com.callevex.iframe.web.base.embed.dict.DicType;
import com.callevex.iframe.web.base.embed.dict.MenuOpenType;
import com.callevex.iframe.web.base.entity.BaseDict;
import com.callevex.iframe.web.base.entity.BaseDictItem;
import com.callevex.iframe.web.base.entity.BaseMenu;
import com.callevex.iframe.web.base.entity.BaseParam;
import com.callevex.iframe.web.base.service.BaseModuleService;
import com.callevex.iframe.web.common.anno.EmbedDict;
import com.callevex.iframe.web.common.anno.EmbedMenu;
import com.callevex.iframe.web.common.anno.EmbedParam;
import com.callevex.iframe.web.common.config.IFrameProperties;
import com.callevex.iframe.web.common.consts.ComConst;
import com.callevex.iframe.web.common.consts.YesNo;
import com.callevex.iframe.web.common.interfaces.IEmbedDic;
import com.callevex.iframe.web.common.interfaces.IEmbedMenu;
import com.callevex.iframe.web.common.interfaces.IEmbedParam;
import com.callevex.iframe.web.module.exception.ModuleException;
import com.callevex.iframe.web.module.model.ModuleDic;
import com.callevex.iframe.web.module.model.ModuleMenu;
import com.callevex.iframe.web.module.model.ModuleParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * @Description 模块管理器
 **/
public class ModuleManager {

    private static final Logger log = LoggerFactory.getLogger(ModuleManager.class);

    // 路径匹配器
    private final PathMatchingResourcePatternResolver pathResolver = new PathMatchingResourcePatternResolver();

    // Spring应用上下文
    private ConfigurableApplicationContext applicationContext;

    // 框架属性
    private IFrameProperties iFrameProperties;

    // 模块基本服务
    private BaseModuleService baseModuleService;

    // 用于字典翻译的服务
    private DictionaryTransService dictionaryTransService;

    // 计时器
    private TimeInterval timer = new TimeInterval();
    // 内置字典列表
    private List<ModuleDic> dicList = new ArrayList<>();

    // 内置参数列表
    private List<ModuleParam> paramsList = new ArrayList<>();

    // 内置菜单列表
    private List<ModuleMenu> menuList = new ArrayList<>();

    // 基本参数缓存
    private final Map<String, BaseParam> paramsMap = new HashMap<>();


    /**
     * Both services are fetched from the given context here, so those beans must already be
     * obtainable when this object is built; if one is absent, getBean throws and construction
     * fails.
     */
    public ModuleManager(ConfigurableApplicationContext applicationContext,
                         IFrameProperties iFrameProperties) {
        this.applicationContext = applicationContext;
        this.iFrameProperties = iFrameProperties;
        this.baseModuleService = this.applicationContext.getBean(BaseModuleService.class);
        this.dictionaryTransService = this.applicationContext.getBean(DictionaryTransService.class);
    }

    /**
     * A ModuleException from any load step (a duplicate code) propagates out before any sync runs,
     * so a duplicate aborts startup without writing anything to the database.
     */
    @PostConstruct
    private void init() {
        log.info("ModuleManager开始扫描并进行同步.");
        // 扫描模块信息
        loadEmbedDics();
        loadEmbedParams();
        loadEmbedMenus();

        // 同步模块信息
        syncEmbedParams();
        syncEmbedDic();
        syncEmbedMenus();
        // 刷新系统参数
        refreshParamsMap();
        log.info("ModuleManager工作完成.");
    }

    // 加载并实例化内置字典对象
    private void loadEmbedDics() {
        log.debug("开始扫描内置字典:扫描使用@{}注解并实现了{}接口的枚举类 ...",
                EmbedDict.class.getSimpleName(), IEmbedDic.class.getSimpleName());
        // Only classes that are both enums and implementors of IEmbedDic are used; other annotated
        // classes are skipped without a message.
        ClassUtil.scanPackageByAnnotation("com.callevex", EmbedDict.class).forEach(cls -> {
            if (IEmbedDic.class.isAssignableFrom(cls) && cls.isEnum()) {
                EmbedDict ann = cls.getAnnotation(EmbedDict.class);
                if (ann != null) {
                    // The code falls back to the simple class name, so an enum Gender with an
                    // empty code gets code "Gender". The duplicate test is exact and only covers
                    // dictionaries already collected in this scan, so the second class with the
                    // same code throws.
                    String code = StrUtil.isEmpty(ann.code()) ? cls.getSimpleName() : ann.code();
                    if (existDic(code)) {
                        throw new ModuleException(StrUtil.format("字典编码重复:编码[{}],类名[{}]", code, cls.getName()));
                    }
                    // The name falls back to the simple class name, and the description to the
                    // fully qualified class name.
                    String name = StrUtil.isEmpty(ann.value()) ? cls.getSimpleName() : ann.value();
                    String description = StrUtil.isEmpty(ann.description()) ? cls.getName() : ann.description();
                    ModuleDic mDic = new ModuleDic().setCode(code).setName(name).setDescription(description);
                    // Each constant becomes one option whose key is the constant's name() and
                    // whose text comes from text(); that key is what syncEmbedDic matches against
                    // stored item values.
                    for (Object a : cls.getEnumConstants()) {
                        IEmbedDic i = (IEmbedDic) a;
                        Enum e = (Enum) a;
                        mDic.addOption(e.name(), i.text());
                    }
                    dicList.add(mDic);
                    log.debug("加载内置字典[code='{}',name='{}'] 从 {}", mDic.getCode(), mDic.getName(), cls.getName());
                } else {
                    log.warn("扫描到内置字典:[{}],请使用注解[@{}]去开启该字典.", cls.getName(), EmbedDict.class.getName());
                }
            }
        });
        log.info("共扫描到:{}个内置字典.", dicList.size());
    }


    // 加载内置参数
    private void loadEmbedParams() {
        log.debug("开始扫描内置参数:扫描使用@{}注解并实现了{}接口的枚举类 ...",
                EmbedParam.class.getSimpleName(), IEmbedParam.class.getSimpleName());
        ClassUtil.scanPackageByAnnotation("com.callevex", EmbedParam.class).forEach(cls -> {
            if (IEmbedParam.class.isAssignableFrom(cls) && cls.isEnum()) {
                EmbedParam ann = cls.getAnnotation(EmbedParam.class);
                // The annotation's group is applied to every constant of this enum.
                String group = ann.group();
                for (Object a : cls.getEnumConstants()) {
                    IEmbedParam i = (IEmbedParam) a;
                    Enum e = (Enum) a;
                    // The parameter code is the constant's name(). The duplicate test is exact and
                    // only compares against parameters collected so far in this scan.
                    if (existParam(e.name())) {
                        throw new ModuleException(StrUtil.format("参数编码重复:编码[{}],类名[{}]", e.name(), cls.getName()));
                    }
                    ModuleParam mParam = new ModuleParam();
                    mParam.setCode(e.name());
                    mParam.setName(i.title());
                    mParam.setType(i.type());
                    mParam.setGroup(group);
                    mParam.setDefaultValue(i.defValue());
                    mParam.setAnonAccess(i.anonAccess());
                    mParam.setOptions(i.options());
                    mParam.setDescription(i.description());
                    paramsList.add(mParam);
                    log.debug("加载内置参数[code='{}',name='{}'] 从 {}", mParam.getCode(), mParam.getName(), cls.getName());
                }

            }
        });
        log.info("共扫描到:{}个内置参数.", paramsList.size());
    }

    // 加载内置菜单
    private void loadEmbedMenus() {
        log.debug("开始扫描内置参数:扫描使用@{}注解并实现了{}接口的枚举类 ...",
                EmbedMenu.class.getSimpleName(), IEmbedMenu.class.getSimpleName());
        ClassUtil.scanPackageByAnnotation("com.callevex", EmbedMenu.class).forEach(cls -> {
            if (IEmbedMenu.class.isAssignableFrom(cls) && cls.isEnum()) {
                EmbedMenu ann = cls.getAnnotation(EmbedMenu.class);
                // The menu code comes from menuCode() rather than the constant name, and a
                // repeated menuCode throws.
                for (Object a : cls.getEnumConstants()) {
                    IEmbedMenu i = (IEmbedMenu) a;
                    if (existMenu(i.menuCode())) {
                        throw new ModuleException(StrUtil.format("菜单编码重复:编码[{}],类名[{}]", i.menuCode(), cls.getName()));
                    }
                    Enum e = (Enum) a;
                    ModuleMenu mMenu = new ModuleMenu();
                    mMenu.setCode(i.menuCode());
                    mMenu.setPCode(i.menuPCode());
                    mMenu.setName(i.menuName());
                    mMenu.setPath(i.menuPath());
                    mMenu.setOrder(i.orderNo());
                    menuList.add(mMenu);
                    log.debug("加载内置参数[code='{}',name='{}'] 从 {}", mMenu.getCode(), mMenu.getName(), cls.getName());
                }

            }
        });
        log.info("共扫描到:{}个内置菜单.", menuList.size());
    }

    // 同步内置参数到数据库
    private void syncEmbedParams() {
        log.debug("开始同步内置参数...");
        // The shared timer is restarted at the start of each step, so each logged duration covers
        // only that step.
        timer.restart();
        // 所有的参数
        List<BaseParam> allDbParams = baseModuleService.listBaseParam();
        // 需要同步的参数
        List<BaseParam> saveParamList = new ArrayList<>();

        paramsList.forEach(p -> {
            // Stored rows are matched case-insensitively, but new rows store the code upper-cased.
            // For example, constant siteName creates row SITENAME, and a later run still matches
            // it.
            BaseParam dbParam = CollUtil.findOne(allDbParams, dbp -> dbp.getParamCode().equalsIgnoreCase(p.getCode()));
            if (dbParam == null) {
                dbParam = new BaseParam();
                dbParam.setParamGroup(p.getGroup());
                dbParam.setParamName(p.getName());
                dbParam.setParamCode(p.getCode().toUpperCase());
                // New rows are flagged as embedded, and their current value starts out equal to
                // the declared default.
                dbParam.setEmbed(1);
                dbParam.setAnonAccess(YesNo.ofBoolean(p.isAnonAccess()));
                dbParam.setParamType(p.getType());
                dbParam.setDefaultValue(p.getDefaultValue());
                dbParam.setParamValue(p.getDefaultValue());
                dbParam.setParamOptions(p.getOptions());
                dbParam.setRmk(p.getDescription());
                saveParamList.add(dbParam);
            } else {
                // 参数有变动,需要进行更新
                if (!p.sameToDb(dbParam)) {
                    // A value the user has changed is kept, and only a value still equal to the
                    // old default follows the new one. With stored default 10 and value 10, a new
                    // default of 20 sets the value to 20; with value 15 it stays 15. This must run
                    // before setDefaultValue below replaces the old default.
                    if (StrUtil.equals(dbParam.getDefaultValue(), dbParam.getParamValue())) {
                        dbParam.setParamValue(p.getDefaultValue());
                    }
                    dbParam.setParamName(p.getName());
                    dbParam.setParamType(p.getType());
                    dbParam.setParamGroup(p.getGroup());
                    dbParam.setAnonAccess(YesNo.ofBoolean(p.isAnonAccess()));
                    dbParam.setParamOptions(p.getOptions());
                    dbParam.setDefaultValue(p.getDefaultValue());
                    dbParam.setRmk(p.getDescription());
                    saveParamList.add(dbParam);
                }
            }
        });
        // All new and changed rows go to the service in one batch, and the call is skipped when
        // nothing changed.
        if (saveParamList.size() > 0) {
            baseModuleService.saveOrUpdateBaseParams(saveParamList);
        }
        log.info("内置参数同步完成,共同步{}个内置参数.耗时:{}", saveParamList.size(), timer.intervalPretty());
    }

    // 同步内置字典数据 到数据库
    private void syncEmbedDic() {
        log.info("开始同步内置字典...");
        timer.restart();
        List<BaseDict> dbDics = baseModuleService.listBaseDic();
        List<BaseDictItem> dbDicItems = baseModuleService.listBaseDicItem();
        // 需要保存的字典
        List<BaseDict> saveDicList = new ArrayList<>();
        // 需要保存的字典项
        List<BaseDictItem> saveDicItemList = new ArrayList<>();
        dicList.forEach(d -> {
            // Dictionaries are matched by exact code, and an existing dictionary is never updated;
            // only missing ones are created.
            BaseDict dbDic = CollUtil.findOne(dbDics, dic -> dic.getDictCode().equals(d.getCode()));
            if (dbDic == null) {
                // 字典不存在
                dbDic = new BaseDict();
                dbDic.setDictCode(d.getCode());
                dbDic.setDictName(d.getName());
                dbDic.setEmbed(1);
                dbDic.setDictType(DicType.LIST);
                dbDic.setRmk(d.getDescription());
                saveDicList.add(dbDic);
            }
            // 同步字典项
            CollUtil.forEach(d.getOptions(), (o, index) -> {
                BaseDictItem dbDicItem = CollUtil.findOne(dbDicItems,
                        i -> d.getCode().equals(i.getDictCode()) && i.getValue().equals(o.getKey()));
                if (dbDicItem == null) {
                    dbDicItem = new BaseDictItem();
                    // New items hang under the default tree root, and their order number is the
                    // option's index in the iteration of getOptions.
                    dbDicItem.setDictItemPid(ComConst.DEF_TREE_ROOT_ID);
                    dbDicItem.setEmbed(1);
                    dbDicItem.setDictCode(d.getCode());
                    dbDicItem.setValue(o.getKey());
                    dbDicItem.setText(o.getValue());
                    dbDicItem.setOrdNo(index);
                    saveDicItemList.add(dbDicItem);
                }
            });
        });
        if (saveDicList.size() > 0) {
            baseModuleService.saveOrUpdateBaseDic(saveDicList);
            // Newly saved dictionaries are appended to the loaded list so that the dictId lookup
            // below can find them as well as the existing ones.
            dbDics.addAll(saveDicList);
        }
        if (saveDicItemList.size() > 0) {
            // Items are saved once, then given the dictId of the dictionary with the same code,
            // then saved again so that the dictId is stored.
            baseModuleService.saveOrUpdateBaseDicItem(saveDicItemList);
            saveDicItemList.forEach(dicItem -> {
                BaseDict dict = CollUtil.findOne(dbDics, dic -> dic.getDictCode().equals(dicItem.getDictCode()));
                // An item whose code matches no dictionary is left without a dictId.
                if (dict != null) {
                    dicItem.setDictId(dict.getDictId());
                }
            });
            baseModuleService.saveOrUpdateBaseDicItem(saveDicItemList);
        }
        log.info("内置字典同步完成,共同步{}个内置字典,{}个内置字典项.耗时:{}"
                , saveDicList.size(), saveDicItemList.size(), timer.intervalPretty());
    }

    // 同步内置菜单
    private void syncEmbedMenus() {
        log.info("开始同步内置菜单...");
        timer.restart();
        List<BaseMenu> dbMenuList = baseModuleService.listBaseMenu();
        // 需要保存的菜单
        List<BaseMenu> saveMenuList = new ArrayList<>();
        menuList.forEach(menu -> {
            // 菜单不存在的话就新增
            BaseMenu one = CollUtil.findOne(dbMenuList, dbMenu -> dbMenu.getMenuCode().equals(menu.getCode()));
            if (one == null) {
                one = new BaseMenu();
                one.setMenuCode(menu.getCode());
                one.setPcode(menu.getPCode());
                one.setMenuName(menu.getName());
                one.setUrl(menu.getPath());
                one.setIcon(menu.getIcon());
                one.setEmbed(1);
                // New menus are created enabled and set to open in a tab.
                one.setEnabled(1);
                one.setOpenType(MenuOpenType.TAB);
                one.setOrdNo(menu.getOrder());
                saveMenuList.add(one);
            }
        });
        if (saveMenuList.size() > 0) {
            baseModuleService.saveOrUpdateBaseMenu(saveMenuList);
            // The parent lookup searches both existing and just-saved menus, so a new child whose
            // parent is also new in this batch gets that parent's menuId. A menu whose parent code
            // matches nothing keeps menuPid unset. The second save stores the filled-in parent
            // ids.
            dbMenuList.addAll(saveMenuList);
            // 保存后按父编码回填父菜单ID
            saveMenuList.forEach(entity -> {
                BaseMenu one = CollUtil.findOne(dbMenuList, dbMenu -> dbMenu.getMenuCode().equals(entity.getPcode()));
                if (one != null) {
                    entity.setMenuPid(one.getMenuId());
                }
            });
            baseModuleService.saveOrUpdateBaseMenu(saveMenuList);
        }
        log.info("内置菜单同步完成,共同步{}个内置菜单.耗时:{}", saveMenuList.size(), timer.intervalPretty());
    }


    /**
     * 刷新参数缓存
     */
    public void refreshParamsMap() {
        log.info("从数据库加载所有参数....");
        timer.restart();
        // The cache is emptied and refilled from the database on each call, so it also drops
        // parameters deleted since the last refresh.
        paramsMap.clear();
        List<BaseParam> dbParams = baseModuleService.listBaseParam();
        // Keys are the stored codes, and HashMap lookups are case-sensitive, so embedded
        // parameters must be requested in upper case (SITENAME, not siteName). When two rows share
        // a code, the later one in the list wins.
        dbParams.forEach(baseParam -> paramsMap.put(baseParam.getParamCode(), baseParam));
        log.info("系统参数加载完成,共加载{}个系统参数(包含内置参数).耗时:{}", paramsMap.size(), timer.intervalPretty());
    }

    /**
     * These three helpers scan the lists built so far, with exact and case-sensitive comparison;
     * they are used only during loading to detect duplicate codes.
     */
    private boolean existMenu(String code) {
        return CollUtil.findOne(menuList, menu -> menu.getCode().equals(code)) != null;
    }

    private boolean existParam(String code) {
        return CollUtil.findOne(paramsList, param -> param.getCode().equals(code)) != null;
    }

    private boolean existDic(String code) {
        return CollUtil.findOne(dicList, dic -> dic.getCode().equals(code)) != null;
    }

    /**
     * 以 code -> value 的映射返回允许匿名访问的参数
     *
     * @return 结果
     */
    public Map<String, Object> getAnonParamsValueMap() {
        // Each call builds a new map holding only parameters whose anonAccess is 1, with their raw
        // stored value; other parameters are left out.
        Map<String, Object> map = MapUtil.newHashMap();
        for (String key : paramsMap.keySet()) {
            BaseParam param = paramsMap.get(key);
            if (param.getAnonAccess().intValue() == 1) {
                map.put(key, param.getParamValue());
            }
        }
        return map;
    }

    /**
     * The same anonAccess filter applies, but each value is taken from getFmtValue instead of the
     * raw stored string.
     */
    public Map<String, Object> getAnonParamsFmtValueMap() {
        Map<String, Object> map = MapUtil.newHashMap();
        for (String key : paramsMap.keySet()) {
            BaseParam param = paramsMap.get(key);
            if (param.getAnonAccess().intValue() == 1) {
                map.put(key, param.getFmtValue());
            }
        }
        return map;
    }

    /**
     * 根据param code 查找 param value
     *
     * @param key 参数关键字
     * @return 原始值
     */
    public String getParamValue(String key) {
        // The result is null when no cached parameter has exactly this code, and the getter cannot
        // tell that apart from a parameter whose stored value is null.
        if (paramsMap.containsKey(key)) {
            return paramsMap.get(key).getParamValue();
        }
        return null;
    }


    /**
     * 根据param code 查找 格式转换后的value
     *
     * @param key 参数关键字
     * @return 格式化之后的值
     */
    public Object getBaseParamFmtValue(String key) {
        // The lookup is the same exact-code lookup on the cache, but it returns getFmtValue, and
        // it returns null for an unknown code.
        if (paramsMap.containsKey(key)) {
            return paramsMap.get(key).getFmtValue();
        }
        return null;
    }
}
