/*
 * A generic migration pipeline assembled from six functions, each supplied through a setter before
 * migrate is called. migrate loads the data and converts it, derives a set mapping and an options
 * mapping from the converted value, saves the converted value, and then saves both mappings. A
 * step left unset throws NullPointerException when it is reached, after the earlier steps have
 * already run. For example, a missing mappingSaver leaves the sets saved with no mapping written.
 */
package eps.focuspro.migration;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class MigrationTask<T, R, U, V> {
    private Supplier<T> loader;
    private Function<T, R> converter;
    private Function<R, U> setMapper;
    private Function<R, V> optionsMapper;
    private Consumer<R> setSaver;
    private BiConsumer<U, V> mappingSaver;

    public void migrate() {
        final T loaded = loader.get();
        final R converted = converter.apply(loaded);
        final U setMapping = setMapper.apply(converted);
        final V optionsMapping = optionsMapper.apply(converted);
        // Both mappings are computed before anything is saved, so a mapper failure writes nothing.
        // A setSaver failure stops the run before any mapping is saved.
        setSaver.accept(converted);
        mappingSaver.accept(setMapping, optionsMapping);
    }

    public void setLoader(Supplier<T> loader) {
        this.loader = loader;
    }

    public void setConverter(Function<T, R> converter) {
        this.converter = converter;
    }

    public void setSetMapper(Function<R, U> setMapper) {
        this.setMapper = setMapper;
    }

    public void setOptionsMapper(Function<R, V> optionsMapper) {
        this.optionsMapper = optionsMapper;
    }

    public void setSetSaver(Consumer<R> setSaver) {
        this.setSaver = setSaver;
    }

    public void setMappingSaver(BiConsumer<U, V> mappingSaver) {
        this.mappingSaver = mappingSaver;
    }
}
