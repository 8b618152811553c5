/*
 * Holds the app data's module list and finds modules by id with a linear search. Both lookups
 * return null for an unknown id instead of throwing.
 */
package com.wellaren.data;

import java.util.List;

/**
 * Looks up the modules of the app data.
 */
public final class DataManager {
    private final List<Module> modules;

    public DataManager(List<Module> modules) {
        this.modules = modules;
    }

    public List<Module> getModules() {
        return modules;
    }

    public Module getModuleById(long id) {
        for (Module module : modules) {
            // When ids repeat, the first module in list order wins.
            if (module.getId() == id)
                return module;
        }
        return null;
    }

    public Web getWebByModuleId(long id) {
        Module module = getModuleById(id);
        return module == null ? null : module.getWeb();
    }
}
