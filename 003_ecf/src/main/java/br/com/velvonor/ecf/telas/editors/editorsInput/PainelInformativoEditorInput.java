/*
 * Stateless information-panel input: any two instances compare equal and share one hash.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

public class PainelInformativoEditorInput extends VelvonorEditorInputAdapter {

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PainelInformativoEditorInput;
	}
	
	@Override
	public int hashCode() {
		// With assertions enabled, this throws AssertionError; otherwise it returns 42.
		assert false : "hashCode not designed";
        return 42;
	}
	
}
