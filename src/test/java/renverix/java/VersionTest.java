/*
 * Checks that Version.getVersion returns the project name and release text exactly.
 */
package renverix.java;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

	@Test
	public void versionCommandShowsHeaderVersionStatusAndRelease() {
		assertEquals("RenveRix: 1.0alpha5", Version.getVersion());
	}
}
