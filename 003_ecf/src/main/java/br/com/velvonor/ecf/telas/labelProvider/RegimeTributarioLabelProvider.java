package br.com.velvonor.ecf.telas.labelProvider;

import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Regime tributário pelo nome do seu código de regime tributário (CRT) da NF-e.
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
		case "1":
			return "1 - Simples Nacional";
		case "2":
			return "2 - Simples Nacional - excesso de sublimite de receita bruta";
		case "3":
			return "3 - Regime Normal";
		case "4":
			return "4 - Simples Nacional - Microempreendedor Individual (MEI)";
		default:
			return codigo;
		}
	}
}
