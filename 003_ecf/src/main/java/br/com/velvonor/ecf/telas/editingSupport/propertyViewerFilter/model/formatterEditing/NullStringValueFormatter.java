package br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.model.formatterEditing;

import de.ralfebert.rcputils.properties.IValueFormatter;

/**
 * Formatação neutra das colunas de tabela: o valor como texto (null vira texto vazio) e, na
 * edição, o texto digitado como está (vazio vira null).
 */
public class NullStringValueFormatter implements IValueFormatter<Object, String> {

	@Override
	public String format(Object valor) {
		// Null shows as empty text, the same as an empty string.
		return valor == null ? "" : valor.toString();
	}

	@Override
	public Object parse(String texto) {
		// Empty text parses back to null, so clearing a cell clears the property. Whitespace-only
		// text is kept as typed.
		return texto == null || texto.isEmpty() ? null : texto;
	}
}
