package eps.focuspro.spring;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.service.SpaceService;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import eps.focuspro.edm.persistence.SetEntityAccessor;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.edm.persistence.config.daos.Version1MappingsDao;
import eps.focuspro.macros.DropdownMacroParameters;
import eps.focuspro.migration.MigrationDatabase;
import eps.focuspro.migration.macroMigration.EDMMacroSchemaMigrator;
import eps.focuspro.migration.macroMigration.SchemaVersion1Updater;
import eps.focuspro.rest.helper.DataMigrationHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration for the migration components. Each bean method's parameters are injected by
 * type from the container.
 */
@Configuration
public class MigrationBeans {

    @Bean
    MigrationDatabase migrationDatabase(BandanaManager bandanaManager) {
        return new MigrationDatabase(bandanaManager);
    }

    @Bean
    DataMigrationHandler dataMigrationHandler(SpaceService spaceService,
                                              SpaceManager spaceManager,
                                              SetEntityAccessor setEntityAccessor,
                                              EdmSettingsManager edmSettingsManager) {
        return new DataMigrationHandler(spaceService, spaceManager, setEntityAccessor, edmSettingsManager);
    }

    /**
     * DropdownMacroParameters is created here directly instead of being injected, so each migrator
     * gets its own instance.
     */
    @Bean
    EDMMacroSchemaMigrator edmMacroSchemaMigrator(Version1MappingsDao version1MappingsDao) {
        return new EDMMacroSchemaMigrator(new DropdownMacroParameters(), version1MappingsDao);
    }

    @Bean
    Version1MappingsDao version1MappingsDao(ActiveObjects ao) {
        return new Version1MappingsDao(ao);
    }

    /**
     * The migrator comes from the bean above. Spring resolves this dependency regardless of the
     * order of the method declarations.
     */
    @Bean
    SchemaVersion1Updater schemaVersion1Updater(PageManager pageManager, XhtmlContent xhtmlContent, EDMMacroSchemaMigrator edmMacroSchemaMigrator) {
        return new SchemaVersion1Updater(pageManager, xhtmlContent, edmMacroSchemaMigrator);
    }

}
