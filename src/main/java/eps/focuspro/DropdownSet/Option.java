package eps.focuspro.DropdownSet;

import java.io.Serializable;

/**
 * One entry of a dropdown set: an id that macros store and a name that is shown.
 */
public class Option implements Serializable {

    protected String id;
    protected String name;

    public Option() {}

    public Option(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
