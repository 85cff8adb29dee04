/*
 * Copies a space's text and lozenge dropdown sets, and its space settings, into another space, but
 * only while the plugin license validates. Sets are read through SetEntityAccessor and recreated
 * through SetUpdater. Settings are read from EdmSettingsManager and PermittedGroupsCollector and
 * saved back into EdmSettingsManager under the target key. Without a valid license both methods do
 * nothing and return an empty list.
 */
package eps.focuspro.edm.persistence;

import eps.focuspro.DropdownSet.DropdownSet;
import eps.focuspro.DropdownSet.Options.LozengeOption;
import eps.focuspro.DropdownSet.Options.TextOption;
import eps.focuspro.configui.PermittedGroupsCollector;
import eps.focuspro.edm.persistence.config.EdmSettingsManager;
import eps.focuspro.edm.persistence.config.EdmSpaceSettings;
import eps.focuspro.edm.persistence.update.SetUpdater;
import eps.focuspro.license.LicenseStatus;
import eps.focuspro.license.LicenseValidator;
import eps.focuspro.rest.dtos.CopiedSetDto;

import java.util.ArrayList;
import java.util.List;

public class EdmCopyServiceImpl implements EdmCopyService {

    private final SetEntityAccessor setEntityAccessor;
    private final SetUpdater setUpdater;
    private final EdmSettingsManager edmSettingsManager;
    private final PermittedGroupsCollector permittedGroupsCollector;
    private final LicenseValidator licenseValidator;

    public EdmCopyServiceImpl(SetEntityAccessor setEntityAccessor,
                              SetUpdater setUpdater,
                              EdmSettingsManager edmSettingsManager,
                              PermittedGroupsCollector permittedGroupsCollector,
                              LicenseValidator licenseValidator) {

        this.setEntityAccessor = setEntityAccessor;
        this.setUpdater = setUpdater;
        this.edmSettingsManager = edmSettingsManager;
        this.permittedGroupsCollector = permittedGroupsCollector;
        this.licenseValidator = licenseValidator;
    }

    @Override
    public List<CopiedSetDto> copyEdmSets(String sourceSpaceKey, String targetSpaceKey) {
        // Any license status other than VALID skips the copy and ends in the immutable empty list
        // below.
        if (licenseValidator.validatePluginLicense().equals(LicenseStatus.VALID)) {

            List<DropdownSet<TextOption>> textSets = setEntityAccessor.getTextSetsSpaceOrGlobal(sourceSpaceKey);
            List<DropdownSet<LozengeOption>> lozengeSets = setEntityAccessor.getLozengeSetsSpaceOrGlobal(sourceSpaceKey);
            List<CopiedSetDto> copiedSets = new ArrayList<>();

            // Each set is created anew in the target space, and its source id is paired with the
            // new id. In the result, text sets come first, then lozenge sets. If the updater
            // throws, sets created before it are kept, as nothing here undoes them.
            textSets.forEach(textSet -> {
                String newId = setUpdater.createTextSet(textSet.getName(), null, targetSpaceKey, textSet.getOptionsList());
                copiedSets.add(new CopiedSetDto(textSet.getId(), newId));
            });

            lozengeSets.forEach(lozengeSet -> {
                String newId = setUpdater.createStatusSet(lozengeSet.getName(), null, targetSpaceKey, lozengeSet.getOptionsList());
                copiedSets.add(new CopiedSetDto(lozengeSet.getId(), newId));
            });

            return copiedSets;
        }
        return List.of();
    }

    @Override
    public List<String> copySpacePermissions(String sourceSpaceKey, String targetSpaceKey) {
        if (licenseValidator.validatePluginLicense().equals(LicenseStatus.VALID)) {
            // The target settings take the source's CSS classes and permitted groups, with only
            // the space key changed.
            EdmSpaceSettings edmSpaceSettings = new EdmSpaceSettings(
                    targetSpaceKey,
                    edmSettingsManager.getSpaceSettings(sourceSpaceKey).getCssClasses(),
                    permittedGroupsCollector.getGroupsFromSpaceSettings(sourceSpaceKey));

            edmSettingsManager.saveSpaceSettings(edmSpaceSettings);
            // Returns the groups just saved for the target space.
            return edmSpaceSettings.getPermittedGroups();
        }
        return List.of();
    }
}
