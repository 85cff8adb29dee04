/*
 * Builds a CloudMigrationAccessor when Spring supplies the application context, and holds it for
 * AppDataMigrator. The class is loaded by name through this class's own loader, and the bean
 * factory constructs it with constructor autowiring. Any failure aborts context setup.
 */
package eps.focuspro.migration.cloudMigration;

import com.atlassian.migration.app.tracker.CloudMigrationAccessor;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Creates an instance of the {@link CloudMigrationAccessor} through the Spring bean factory
 * so that it can be handed to other components.
 */
public class LocalCloudMigrationAccessor implements ApplicationContextAware {
    /**
     * Null until setApplicationContext succeeds.
     */
    private CloudMigrationAccessor registrar;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        try {
            // AUTOWIRE_CONSTRUCTOR fills the constructor's arguments from beans in the context,
            // and false turns off the dependency check on the new bean.
            registrar = (CloudMigrationAccessor) applicationContext
                    .getAutowireCapableBeanFactory()
                    .createBean(
                            this.getClass().getClassLoader().loadClass("com.atlassian.migration.app.tracker.CloudMigrationAccessor"),
                            AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR,
                            false
                    );
        } catch (Exception e) {
            // Wraps every failure, including a class that cannot be loaded, and keeps the cause.
            throw new RuntimeException("Failed to initialise CloudMigrationAccessor", e);
        }
    }

    /**
     * Returns null if called before Spring has run setApplicationContext.
     */
    public CloudMigrationAccessor getCloudMigrationAccessor() {
        return registrar;
    }
}
