/*
 * Wires the plugin's components into one Spring context. Each @Bean method builds one object from
 * the beans passed in as parameters, and Spring matches those parameters by type from the rest of
 * the context, whatever order the methods are declared in. Host services enter through the
 * importOsgiService methods at the end. The plugin's accessors, history services, updaters, search
 * helpers and duplication tools are built on top of them. The copy service goes the other way: it
 * is exported to the OSGi registry under the EdmCopyService interface, and each bean is a
 * singleton by Spring's default, so a collaborator such as SetEntityAccessor is one instance
 * wherever it is injected.
 */
package eps.focuspro.spring;

import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.exportOsgiService;
import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.importOsgiService;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.beehive.ClusterLockService;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugins.osgi.javaconfig.ExportOptions;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.GroupManager;

import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.PermissionValidator;
import eps.focuspro.configui.OptionCalculator;
import eps.focuspro.configui.PermittedGroupsCollector;
import eps.focuspro.configui.spaceconfig.SpaceSettings;
import eps.focuspro.cql.FieldCreator;
import eps.focuspro.cql.FieldDescriptorService;
import eps.focuspro.cql.MacroValuesProvider;
import eps.focuspro.cql.TextExtractor;
import eps.focuspro.database.DropdownSetLozengeDatabase;
import eps.focuspro.database.DropdownSetTextDatabase;
import eps.focuspro.database.HistoryDatabase;
import eps.focuspro.dropdown.dtos.DropdownDtoCreator;
import eps.focuspro.edm.persistence.EdmCopyService;
import eps.focuspro.edm.persistence.EdmCopyServiceImpl;
import eps.focuspro.edm.persistence.LozengeEntityConverter;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.SetHistoryAccesor;
import eps.focuspro.edm.persistence.TextEntityConverter;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.edm.persistence.config.daos.EdmConfigDao;
import eps.focuspro.edm.persistence.update.SetUpdater;
import eps.focuspro.fix.DuplicatedSetAccessor;
import eps.focuspro.fix.DuplicationAnalyzer;
import eps.focuspro.fix.DuplicationFinder;
import eps.focuspro.fix.IdMapper;
import eps.focuspro.fix.helper.CeoConverter;
import eps.focuspro.fix.helper.MainSetDecider;
import eps.focuspro.fix.onpage.PageUpdater;
import eps.focuspro.history.service.HistoryService;
import eps.focuspro.history.service.SetHistoryUpdater;
import eps.focuspro.license.LicenseValidator;
import eps.focuspro.rest.edmindexing.EdmReIndexer;
import eps.focuspro.rest.helper.EdmPageManager;
import eps.focuspro.rest.helper.MacroLogger;
import eps.focuspro.rest.helper.ResourcesRunner;
import eps.focuspro.search.MappingExecuter;
import eps.focuspro.search.PageSearcher;
import eps.focuspro.search.core.FieldValueProvider;
import eps.focuspro.search.core.PageConverter;
import eps.focuspro.search.core.SearchResultProvider;
import eps.focuspro.taskUtils.core.TaskManager;
import eps.focuspro.taskUtils.helper.PageUrlMappingProvider;

import org.osgi.framework.ServiceRegistration;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringBeans {

    /**
     * Built from the imported PluginLicenseManager. The same validator instance is handed to both
     * ResourcesRunner and the copy service.
     */
    @Bean
    LicenseValidator licenseValidator(PluginLicenseManager licenseManager){
        return new LicenseValidator(licenseManager);
    }
    
    /**
     * This accessor is shared by MacroValuesProvider, SetUpdater and the copy service, so all
     * three work through one instance over the imported ActiveObjects.
     */
    @Bean
    SetEntityAccessor setEntityAccessor(ActiveObjects ao, AccessModeService accessModeService){
        return new SetEntityAccessor(ao, accessModeService);
    }

    /**
     * The history accessor is injected only into SetUpdater within this configuration.
     */
    @Bean
    SetHistoryAccesor setHistoryAccesor(ActiveObjects ao, AccessModeService accessModeService){
        return new SetHistoryAccesor(ao, accessModeService);
    }

    /**
     * The space settings, the two dropdown set databases and the history database all read through
     * the one imported BandanaManager.
     */
    @Bean
    SpaceSettings spaceSettings(BandanaManager bandanaManager){
        return new SpaceSettings(bandanaManager);
    }

    /**
     * EdmConfigDao needs SetUpdater, so Spring builds the updater and its two history services
     * first. Making SetUpdater depend on EdmConfigDao or EdmSettingsManager would form a cycle,
     * and factory-method injection cannot resolve cycles.
     */
    @Bean
    EdmConfigDao edmConfigDao(ActiveObjects ao, TransactionTemplate transactionTemplate, SetUpdater updater){
        return new EdmConfigDao(ao, transactionTemplate, updater);
    }

    /**
     * The settings manager is shared by ResourcesRunner, PermittedGroupsCollector, EdmPageManager
     * and the copy service.
     */
    @Bean
    EdmSettingsManager edmSettingsManager(EdmConfigDao dao, AccessModeService accessModeService){
        return new EdmSettingsManager(dao, accessModeService);
    } 
    
    /**
     * This bean and the next share the raw type HistoryService. Spring tells them apart by the
     * generic argument, so a parameter typed HistoryService<LozengeOption> receives this one. Each
     * creates its own SetHistoryUpdater, which is not itself a bean.
     */
    @Bean
    HistoryService<LozengeOption> statusHistoryService(){
        return new HistoryService<>(new SetHistoryUpdater<LozengeOption>());
    }

    @Bean
    HistoryService<TextOption> textHistoryService(){
        return new HistoryService<>(new SetHistoryUpdater<TextOption>());
    }

    /**
     * Combines both accessors, both history services and the host TransactionTemplate into the
     * single updater used by EdmConfigDao and the copy service.
     */
    @Bean
    SetUpdater setUpdater(SetHistoryAccesor setHistoryAccesor, HistoryService<LozengeOption> statusHistoryService, HistoryService<TextOption> textHistoryService, SetEntityAccessor setEntityAccessor, TransactionTemplate transactionTemplate){
        return new SetUpdater(setHistoryAccesor, statusHistoryService, textHistoryService, setEntityAccessor, transactionTemplate);
    }

    @Bean
    DropdownSetLozengeDatabase dropdownSetLozengeDatabase(BandanaManager bandanaManager){
        return new DropdownSetLozengeDatabase(bandanaManager);
    }

    @Bean
    DropdownSetTextDatabase dropdownSetTextDatabase(BandanaManager bandanaManager){
        return new DropdownSetTextDatabase(bandanaManager);
    }

    @Bean
    HistoryDatabase historyDatabase(BandanaManager bandanaManager){
        return new HistoryDatabase(bandanaManager);
    }

    /**
     * Takes five host managers directly. Every one of them comes from the OSGi imports at the end
     * of the class.
     */
    @Bean
    PermissionValidator permissionValidator(PermissionManager permissionManager, PageManager pageManager, UserManager userManager, GroupManager groupManager, SpaceManager spaceManager){
        return new PermissionValidator(permissionManager, pageManager, userManager, groupManager, spaceManager);
    }

    /**
     * Groups the license, permission and settings checks into one bean, so each caller needs only
     * this runner.
     */
    @Bean
    ResourcesRunner resourcesRunner(LicenseValidator licenseValidator, PermissionValidator permissionValidator, EdmSettingsManager edmSettingsManager){
        return new ResourcesRunner(licenseValidator, permissionValidator, edmSettingsManager);
    }

    @Bean
    PermittedGroupsCollector permittedGroupsCollector(EdmSettingsManager edmSettingsManager){
        return new PermittedGroupsCollector(edmSettingsManager);
    }

    @Bean
    SearchResultProvider searchResultProvider(SearchManager searchManager){
        return new SearchResultProvider(searchManager);
    }

    @Bean
    PageConverter pageConverter(PageManager pageManager){
        return new PageConverter(pageManager);
    }

    /**
     * The FieldValueProvider is created inline, not as a bean, so this searcher owns a private
     * instance. The PageSearcher bean itself is shared by EdmReIndexer, MainSetDecider and
     * DuplicationAnalyzer.
     */
    @Bean
    PageSearcher pageSearcher(SearchResultProvider searchResultProvider, PageManager pageManager, PageConverter pageConverter){
        return new PageSearcher(searchResultProvider, pageManager, new FieldValueProvider(), pageConverter);
    }

    /**
     * Uses the same PageConverter instance that PageSearcher receives.
     */
    @Bean
    MappingExecuter mappingExecuter(PageConverter pageConverter, TransactionTemplate transactionTemplate){
        return new MappingExecuter(pageConverter, transactionTemplate);
    }

    /**
     * Joins the host ConfluenceIndexer with the plugin's searcher and mapping executer.
     */
    @Bean
    EdmReIndexer edmReIndexer(ConfluenceIndexer confluenceIndexer, PageSearcher pageSearcher, MappingExecuter mappingExecuter){
        return new EdmReIndexer(confluenceIndexer, pageSearcher, mappingExecuter);
    }

    /**
     * The single MacroValuesProvider instance feeds both TextExtractor and FieldDescriptorService.
     */
    @Bean
    MacroValuesProvider macroValuesProvider(SetEntityAccessor setEntityAccessor){
        return new MacroValuesProvider(setEntityAccessor);
    }

    @Bean
    FieldCreator fieldCreator(){
        return new FieldCreator();
    }

    @Bean
    TextExtractor textExtractor(MacroValuesProvider macroValuesProvider){
        return new TextExtractor(macroValuesProvider);
    }

    @Bean
    FieldDescriptorService fieldDescriptorService(MacroValuesProvider macroValuesProvider, FieldCreator fieldCreator){
        return new FieldDescriptorService(macroValuesProvider, fieldCreator);
    }

    /**
     * No-argument beans like this one exist so that other components can be injected with them.
     */
    @Bean
    DropdownDtoCreator dropdownDtoCreator(){
        return new DropdownDtoCreator();
    }

    @Bean
    OptionCalculator optionCalculator(){
        return new OptionCalculator();
    }

    /**
     * Built on the imported CacheManager and LongRunningTaskManager.
     */
    @Bean
    TaskManager taskManager(CacheManager cacheManager, LongRunningTaskManager longRunningTaskManager){
        return new TaskManager(cacheManager, longRunningTaskManager);
    }

    /**
     * Both entity converters are created inline, so only this accessor holds them.
     */
    @Bean
    DuplicatedSetAccessor duplicatedSetAccessor(ActiveObjects ao, TransactionTemplate transactionTemplate){
        return new DuplicatedSetAccessor(ao, new LozengeEntityConverter(), new TextEntityConverter(), transactionTemplate);
    }

    @Bean
    DuplicationFinder duplicationFinder(DuplicatedSetAccessor duplicatedSetAccessor){
        return new DuplicationFinder(duplicatedSetAccessor);
    }

    /**
     * The CeoConverter is likewise private to this PageUpdater.
     */
    @Bean
    PageUpdater pageUpdater(XhtmlContent xhtmlContent, PageManager pageManager){
        return new PageUpdater(xhtmlContent, pageManager, new CeoConverter());
    }

    @Bean
    MainSetDecider mainSetDecider(PageSearcher pageSearcher){
        return new MainSetDecider(pageSearcher);
    }
    
    /**
     * A fresh IdMapper is created inline. The analyzer and its MainSetDecider receive the same
     * PageSearcher singleton.
     */
    @Bean
    DuplicationAnalyzer duplicationAnalyzer(MainSetDecider mainSetDecider, PageSearcher pageSearcher){
        return new DuplicationAnalyzer(mainSetDecider, new IdMapper(), pageSearcher);
    }

    @Bean
    PageUrlMappingProvider pageUrlMappingProvider(PageManager pageManager){
        return new PageUrlMappingProvider(pageManager);
    }

    @Bean
    MacroLogger macroLogger(PageManager pageManager, XhtmlContent xhtmlContent){
        return new MacroLogger(pageManager, xhtmlContent);
    }

    @Bean
    EdmPageManager edmPageManager(PageManager pageManager, XhtmlContent xhtmlContent, TransactionTemplate transactionTemplate, EdmSettingsManager edmSettingsManager){
        return new EdmPageManager(pageManager, xhtmlContent, transactionTemplate, edmSettingsManager);
    }

    /**
     * exportOsgiService returns a FactoryBean of the raw ServiceRegistration type, which would
     * otherwise raise a rawtypes warning. The copyService parameter is matched by type to the
     * EdmCopyService bean below. The registration exposes it to other bundles under the
     * EdmCopyService interface only, not under the implementation class.
     */
    @SuppressWarnings("rawtypes")
    @Bean
    public FactoryBean<ServiceRegistration> edmCopyService(EdmCopyService copyService){
        return exportOsgiService(copyService, ExportOptions.as(EdmCopyService.class));
    }

    /**
     * The return type is the interface, so injection points and the export above see this bean as
     * EdmCopyService. It reuses the same accessor, updater, settings manager, group collector and
     * license validator singletons as the rest of the context.
     */
    @Bean
    public EdmCopyService copyService(SetEntityAccessor accessor, SetUpdater updater, EdmSettingsManager settingsManager, PermittedGroupsCollector groupsCollector, LicenseValidator licenseValidator){
        return new EdmCopyServiceImpl(accessor, updater, settingsManager, groupsCollector, licenseValidator);
    }

    /**
     * From here on, each bean imports a host OSGi service by its interface, so the components
     * above can receive host services as ordinary parameters. The bean name comes from the method
     * name; for example, SoyTemplateRenderer is registered as soyRenderer.
     */
    @Bean
    ActiveObjects activeObjects() {
        return importOsgiService(ActiveObjects.class);
    }

    @Bean
    PluginLicenseManager licenseManager() {
        return importOsgiService(PluginLicenseManager.class);
    }

    @Bean
    UserManager userManager() {
        return importOsgiService(UserManager.class);
    }

    @Bean
    SettingsManager settingsManager() {
        return importOsgiService(SettingsManager.class);
    }

    @Bean
    LoginUriProvider loginUriProvider() {
        return importOsgiService(LoginUriProvider.class);
    }

    @Bean
    PluginSettingsFactory pluginSettingsFactory(){
        return importOsgiService(PluginSettingsFactory.class);
    }

    @Bean
    SoyTemplateRenderer soyRenderer() {
        return importOsgiService(SoyTemplateRenderer.class);
    }

    @Bean
    GroupManager groupManager(){
        return importOsgiService(GroupManager.class);
    }

    @Bean
    SearchManager searchManager(){
        return importOsgiService(SearchManager.class);
    }

    /**
     * This one imported TransactionTemplate is passed to EdmConfigDao, SetUpdater,
     * MappingExecuter, DuplicatedSetAccessor and EdmPageManager.
     */
    @Bean
    TransactionTemplate transactionTemplate(){
        return importOsgiService(TransactionTemplate.class);
    }

    @Bean
    ClusterLockService clusterLockService(){
        return importOsgiService(ClusterLockService.class);
    }

    @Bean
    AccessModeService accessModeService(){
        return importOsgiService(AccessModeService.class);
    }

    @Bean
    BandanaManager bandanaManager(){
        return importOsgiService(BandanaManager.class);
    }

    @Bean
    SpaceManager spaceManager(){
        return importOsgiService(SpaceManager.class);
    }

    @Bean
    SpaceService spaceService(){
        return importOsgiService(SpaceService.class);
    }

    /**
     * PageManager has the most consumers of any import here, including permission checks, page
     * conversion, page updates, URL mapping, logging and EdmPageManager.
     */
    @Bean
    PageManager pageManager(){
        return importOsgiService(PageManager.class);
    }

    @Bean
    PermissionManager permissionManager(){
        return importOsgiService(PermissionManager.class);
    }

    @Bean
    XhtmlContent xhtmlContent(){
        return importOsgiService(XhtmlContent.class);
    }

    /**
     * Consumed only by TaskManager within this configuration.
     */
    @Bean
    LongRunningTaskManager longRunningTaskManager(){
        return importOsgiService(LongRunningTaskManager.class);
    }

    @Bean
    VelocityHelperService velocityHelperService(){
        return importOsgiService(VelocityHelperService.class);
    }

    @Bean
    ConfluenceIndexer confluenceIndexer(){
        return importOsgiService(ConfluenceIndexer.class);
    }

    /**
     * Consumed by TaskManager together with the long-running task manager.
     */
    @Bean
    CacheManager cacheManager(){
        return importOsgiService(CacheManager.class);
    }

    @Bean
    DraftsTransitionHelper draftsTransitionHelper(){
        return importOsgiService(DraftsTransitionHelper.class);
    }
}
