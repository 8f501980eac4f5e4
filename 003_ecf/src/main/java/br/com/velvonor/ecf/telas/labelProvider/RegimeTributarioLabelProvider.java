package br.com.velvonor.ecf.telas.labelProvider;

import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Regime tributário pelo nome do seu código (os códigos que RegimeTributarioService e TributacaoVendaFactory usam).
 */
public class RegimeTributarioLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (!(element instanceof RegimeTributario)) {
			return super.getText(element);
		}
		String codigo = ((RegimeTributario) element).getCodigo();
		if (codigo == null) {
			return "";
		}
		switch (codigo.trim()) {
		case "SI":
			return "Simples Nacional";
		case "SM":
			return "Simples Nacional - Microempreendedor Individual (MEI)";
		case "LR":
			return "Lucro Real";
		case "LP":
			return "Lucro Presumido";
		default:
			return codigo;
		}
	}
}
