// Stand-in for the host's API: base interface of ActiveObjects entities.
package net.java.ao;

public interface Entity {

    int getID();

    void save();
}
