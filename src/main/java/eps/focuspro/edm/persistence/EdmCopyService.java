/*
 * Contract for copying one space's dropdown sets and permission settings into another space.
 */
package eps.focuspro.edm.persistence;

import eps.focuspro.rest.dtos.CopiedSetDto;

import java.util.List;

public interface EdmCopyService {

	List<CopiedSetDto> copyEdmSets(String sourceSpaceKey, String targetSpaceKey);

	List<String> copySpacePermissions(String sourceSpaceKey, String targetSpaceKey);
}
