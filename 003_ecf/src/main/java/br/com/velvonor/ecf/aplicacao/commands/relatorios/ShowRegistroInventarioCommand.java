/*
 * Asks for inventory-register options in a dialog, then prints either the retroactive or the
 * current inventory report. The dialog kept in a field is read again by getParametros to build the
 * parameter map. That map holds the logged company's data, the logo, the option flags and an ORDER
 * BY fragment.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioRegistroInventarioDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRegistroInventarioCommand extends VelvonorReportCommand {

	/**
	 * Assigned in execute and read in getParametros, so getParametros must only run after execute
	 * has opened the dialog.
	 */
	private ParametrosRelatorioRegistroInventarioDialog dialog;

	public Object execute(ExecutionEvent event) throws ExecutionException {

		dialog = new ParametrosRelatorioRegistroInventarioDialog();

		if (dialog.open() == Dialog.OK) {

			// Tipo "R" (case-insensitive) selects the retroactive layout; any other value prints
			// the current register.
			if (dialog.getTipo().equalsIgnoreCase("R")) {
				gerarRelatorio(Relatorios.REGISTRO_INVENTARIO_RETROATIVO, "Não foi encontrado nenhum registro");
			} else {
				gerarRelatorio(Relatorios.REGISTRO_INVENTARIO, "Não foi encontrado nenhum registro");
			}
		}

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("empresaId", EmpresaHelper.getEmpresaLogada().getId());
		map.put("empresa", EmpresaHelper.getEmpresaLogada().getRazaoSocial());
		map.put("cnpj", EmpresaHelper.getEmpresaLogada().getCnpjFormatado());
		map.put("image", ImageHelper.getImagemLogo());

		// The vigencia and ignorarMov keys exist only for the retroactive type; for any other type
		// they are absent from the map, not null.
		if (dialog.getTipo().equalsIgnoreCase("R")) {
			// The dialog date goes through getUltimoDiaMes and then ultimaHoras before it is
			// stored.
			map.put("vigencia", DateHelper.ultimaHoras(DateHelper.getUltimoDiaMes(dialog.getVigencia())));
			map.put("ignorarMov", dialog.isIgnorarMov());
		}

		map.put("ignorarDes", dialog.isIgnorarDes());
		map.put("desconsideraEstoqueZerado", dialog.isDesconsiderarProdutoEstoqueZerado());
		map.put("ignorarValorVenda", dialog.isIgnorarValorVenda());
		map.put("ocultarColunaCusto", dialog.isOcultarColunaCusto());
		map.put("ordem", getOrdenacao(dialog.getOrdem()));
		return map;
	}

	/**
	 * Builds the ORDER BY clause text: "D" gives "order by p.descricao ", "C" gives "order by
	 * p.codigointerno ", and null or any other code leaves just "order by ".
	 */
	private String getOrdenacao(String tipoOrdenacao) {
		final StringBuilder ordenacaoQuerry = new StringBuilder("order by ");

		if (tipoOrdenacao != null && tipoOrdenacao.equals("D")) {
			ordenacaoQuerry.append("p.descricao ");
		}

		if (tipoOrdenacao != null && tipoOrdenacao.equals("C")) {
			ordenacaoQuerry.append("p.codigointerno ");
		}

		return ordenacaoQuerry.toString();
	}
}
