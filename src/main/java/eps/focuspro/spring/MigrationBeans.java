/*
 * Declares the Spring beans for data and schema migration, and builds each object from parameters
 * that Spring resolves by type from other beans in the context. The graph runs from storage pieces
 * (MigrationDatabase, Version1MappingsDao, DatabaseSettingsManager) through converters and task
 * invokers up to MigratorGeneral. On a separate branch, DataMigrationHandler feeds
 * AppDataMigrator. Under Spring's default singleton scope, every bean that asks for a dependency
 * gets the same single instance.
 */
package eps.focuspro.spring;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.beehive.ClusterLockService;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import eps.focuspro.configui.DatabaseSettingsManager;
import eps.focuspro.configui.spaceconfig.SpaceSettings;
import eps.focuspro.database.DropdownSetLozengeDatabase;
import eps.focuspro.database.DropdownSetTextDatabase;
import eps.focuspro.database.HistoryDatabase;
import eps.focuspro.edm.persistence.MigratorGeneral;
import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.SetHistoryAccesor;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.edm.persistence.config.daos.SchemaVersionHandler;
import eps.focuspro.edm.persistence.config.daos.Version1MappingsDao;
import eps.focuspro.edm.persistence.config.migration.Version1MappingsMigrator;
import eps.focuspro.macros.DropdownMacroParameters;
import eps.focuspro.migration.ActiveObjectsMigrator;
import eps.focuspro.migration.LozengeSettingsConverter;
import eps.focuspro.migration.MigrationDatabase;
import eps.focuspro.migration.StatusMigrationTaskInvoker;
import eps.focuspro.migration.TextMigrationTaskInvoker;
import eps.focuspro.migration.TextSetSettingsConverter;
import eps.focuspro.migration.cloudMigration.AppDataMigrator;
import eps.focuspro.migration.cloudMigration.LocalCloudMigrationAccessor;
import eps.focuspro.migration.macroMigration.EDMMacroSchemaMigrator;
import eps.focuspro.migration.macroMigration.SchemaVersion1Updater;
import eps.focuspro.rest.helper.DataMigrationHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Dependencies arrive only as method parameters, never through calls between these methods, so the
 * order in which the beans are declared here does not matter.
 */
@Configuration
public class MigrationBeans {

    @Bean
    MigrationDatabase migrationDatabase(BandanaManager bandanaManager) {
        // This instance is later passed to Version1MappingsMigrator.
        return new MigrationDatabase(bandanaManager);
    }

    @Bean
    DataMigrationHandler dataMigrationHandler(SpaceService spaceService,
                                              SpaceManager spaceManager,
                                              SetEntityAccessor setEntityAccessor,
                                              EdmSettingsManager edmSettingsManager) {
        // This bean is also injected into AppDataMigrator below.
        return new DataMigrationHandler(spaceService, spaceManager, setEntityAccessor, edmSettingsManager);
    }

    @Bean
    EDMMacroSchemaMigrator edmMacroSchemaMigrator(Version1MappingsDao version1MappingsDao) {
        // DropdownMacroParameters is created here rather than taken from the context, so no other
        // bean shares it.
        return new EDMMacroSchemaMigrator(new DropdownMacroParameters(), version1MappingsDao);
    }

    @Bean
    Version1MappingsDao version1MappingsDao(ActiveObjects ao) {
        // This single DAO instance is shared by EDMMacroSchemaMigrator, both settings converters
        // and Version1MappingsMigrator.
        return new Version1MappingsDao(ao);
    }

    @Bean
    SchemaVersion1Updater schemaVersion1Updater(PageManager pageManager, XhtmlContent xhtmlContent, EDMMacroSchemaMigrator edmMacroSchemaMigrator) {
        // Depends on the EDMMacroSchemaMigrator bean, so Spring creates that bean and its DAO
        // first.
        return new SchemaVersion1Updater(pageManager, xhtmlContent, edmMacroSchemaMigrator);
    }

    @Bean
    DatabaseSettingsManager databaseSettingsManager(PluginSettingsFactory pluginSettingsFactory) {
        // Shared by SchemaVersionHandler and both settings converters.
        return new DatabaseSettingsManager(pluginSettingsFactory);
    }

    @Bean
    SchemaVersionHandler schemaVersionHandler(DatabaseSettingsManager databaseSettingsManager, ActiveObjects ao) {
        return new SchemaVersionHandler(databaseSettingsManager, ao);
    }

    @Bean
    LozengeSettingsConverter lozengeSettingsConverter(SpaceSettings spaceSettings, DatabaseSettingsManager databaseSettingsManager, SetEntityAccessor setEntityAccessor, Version1MappingsDao version1MappingsDao) {
        return new LozengeSettingsConverter(spaceSettings, databaseSettingsManager, setEntityAccessor, version1MappingsDao);
    }

    @Bean
    TextSetSettingsConverter textSetSettingsConverter(DatabaseSettingsManager databaseSettingsManager, SpaceSettings spaceSettings, Version1MappingsDao version1MappingsDao, SetEntityAccessor setEntityAccessor) {
        // The arguments go in a different order than for LozengeSettingsConverter, matching this
        // class's own constructor.
        return new TextSetSettingsConverter(databaseSettingsManager, spaceSettings, version1MappingsDao, setEntityAccessor);
    }

    @Bean
    StatusMigrationTaskInvoker statusMigrationTaskInvoker(SpaceSettings spaceSettings, LozengeSettingsConverter lozengeSettingsConverter, SetEntityAccessor setEntityAccessor) {
        // Combines the lozenge converter with the space settings and the set accessor, and this
        // invoker is in turn handed to MigratorGeneral.
        return new StatusMigrationTaskInvoker(spaceSettings, lozengeSettingsConverter, setEntityAccessor);
    }

    @Bean
    TextMigrationTaskInvoker textMigrationTaskInvoker(TextSetSettingsConverter textSetSettingsConverter, SpaceManager spaceManager, SpaceSettings spaceSettings, ActiveObjects ao, SetEntityAccessor setEntityAccessor) {
        // Unlike the status invoker, this one also receives SpaceManager and ActiveObjects
        // directly.
        return new TextMigrationTaskInvoker(textSetSettingsConverter, spaceManager, spaceSettings, ao, setEntityAccessor);
    }

    @Bean
    ActiveObjectsMigrator activeObjectsMigrator(HistoryDatabase historyDatabase, DropdownSetLozengeDatabase dropdownSetLozengeDatabase, DropdownSetTextDatabase dropdownSetTextDatabase, SetEntityAccessor setEntityAccessor, SetHistoryAccesor setHistoryAccesor) {
        // Combines HistoryDatabase, both dropdown set databases and the two persistence accessors
        // into one migrator that is passed to MigratorGeneral.
        return new ActiveObjectsMigrator(historyDatabase, dropdownSetLozengeDatabase, dropdownSetTextDatabase, setEntityAccessor, setHistoryAccesor);
    }

    @Bean
    Version1MappingsMigrator version1MappingsMigrator(MigrationDatabase migrationDatabase, Version1MappingsDao version1MappingsDao) {
        // Links the Bandana-backed MigrationDatabase with the shared mappings DAO.
        return new Version1MappingsMigrator(migrationDatabase, version1MappingsDao);
    }

    @Bean
    MigratorGeneral migratorGeneral(ClusterLockService clusterLockService, SchemaVersionHandler schemaVersionHandler, StatusMigrationTaskInvoker statusMigrationTaskInvoker, TextMigrationTaskInvoker textMigrationTaskInvoker, ActiveObjectsMigrator activeObjectsMigrator, Version1MappingsMigrator version1MappingsMigrator, SpaceManager spaceManager, TransactionTemplate transactionTemplate, AccessModeService accessModeService) {
        // MigratorGeneral sits at the top of the migration graph. It needs the schema handler,
        // both task invokers and both migrators, plus ClusterLockService, SpaceManager,
        // TransactionTemplate and AccessModeService, so Spring creates it after all of them.
        return new MigratorGeneral(clusterLockService, schemaVersionHandler, statusMigrationTaskInvoker, textMigrationTaskInvoker, activeObjectsMigrator, version1MappingsMigrator, spaceManager, transactionTemplate, accessModeService);
    }

    @Bean
    LocalCloudMigrationAccessor localCloudMigrationAccessor() {
        // Has no dependencies and is built with its no-argument constructor.
        return new LocalCloudMigrationAccessor();
    }

    @Bean
    AppDataMigrator appDataMigrator(LocalCloudMigrationAccessor localCloudMigrationAccessor, TransactionTemplate transactionTemplate, DataMigrationHandler dataMigrationHandler) {
        // Shares the TransactionTemplate with MigratorGeneral and reuses the DataMigrationHandler
        // bean declared above.
        return new AppDataMigrator(localCloudMigrationAccessor, transactionTemplate, dataMigrationHandler);
    }

}
