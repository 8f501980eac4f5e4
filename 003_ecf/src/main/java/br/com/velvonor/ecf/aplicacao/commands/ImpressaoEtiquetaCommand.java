/*
 * Opens the label dialog, either empty or preloaded with the given purchase-note items, and on OK
 * starts the inherited report generation for the chosen label model and selected products.
 * getRelatorio turns the model into a report, using a fixed map where the names differ and a
 * lookup by name otherwise. The dialog opened in execute is kept in a field because getParametros
 * later reads its options, together with the logged company's name and logo, to build the report
 * parameters.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.VelvonorReportCommand;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ImpressaoEtiquetaEnum;
import br.com.velvonor.ecf.telas.dialogs.ImpressaoEtiquetaDialog;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;

/**
 * Impressão de etiquetas de produtos: pelo menu, vazia; a partir de uma nota de compra, com os itens da nota
 * (quantidade 1 por produto marcada). Após o OK, mostra as etiquetas do modelo escolhido no visualizador.
 */
public class ImpressaoEtiquetaCommand extends VelvonorReportCommand {

	/** Os modelos cujo relatório tem outro nome; os demais têm o mesmo nome em RelatoriosEnum. */
	private static final Map<ImpressaoEtiquetaEnum, RelatoriosEnum> RELATORIOS = new EnumMap<>(ImpressaoEtiquetaEnum.class);

	static {
		// Example: ETIQUETAS_38X2 prints with ETIQUETAS_4X2; a model not listed here must have a
		// RelatoriosEnum constant with exactly the same name.
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_38X2, RelatoriosEnum.ETIQUETAS_4X2);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_9X4_GONDOLA, RelatoriosEnum.ETIQUETAS_9X4GANDOLA);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_35X62_EAN, RelatoriosEnum.ETIQUETAS_35X62);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_4X2_5, RelatoriosEnum.ETIQUETAS_4X25);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_9X3_5_GONDOLA, RelatoriosEnum.ETIQUETAS_9X35GANDOLA);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_8X3_5_GONDOLA, RelatoriosEnum.ETIQUETAS_8X35GANDOLA);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_8X3_5, RelatoriosEnum.ETIQUETAS_8X35);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_11X3_GONDOLA, RelatoriosEnum.ETIQUETAS_11X3GANDOLA);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_26X15_A4, RelatoriosEnum.ETIQUETA_26X15);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_26X15_ATACADO, RelatoriosEnum.ETIQUETA_ATACADO_26X15);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_10X3, RelatoriosEnum.ETIQUETA_10X3);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_4X7, RelatoriosEnum.ETIQUETAS_4X7_LOGO);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_9X3_GONDOLA, RelatoriosEnum.ETIQUETA_9X3_GONDOLA);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_17x31, RelatoriosEnum.ETIQUETAS17x31);
		RELATORIOS.put(ImpressaoEtiquetaEnum.ETIQUETAS_2_5X6_6_A4, RelatoriosEnum.ETIQUETAS_2_5X6_6);
	}

	/**
	 * Null means the command came from the menu with no purchase note; execute uses this to choose
	 * the dialog constructor.
	 */
	private final List<ItemNotaFiscalEntrada> itens;
	/**
	 * Assigned only in execute and read by getParametros, so getParametros works only after
	 * execute has opened the dialog.
	 */
	private ImpressaoEtiquetaDialog dialog;

	public ImpressaoEtiquetaCommand() {
		// Delegates with null items, which makes execute open the empty dialog.
		this(null);
	}

	public ImpressaoEtiquetaCommand(List<ItemNotaFiscalEntrada> itens) {
		this.itens = itens;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A new dialog is created on every run, so options from a previous run are not carried
		// over.
		dialog = itens == null ? new ImpressaoEtiquetaDialog() : new ImpressaoEtiquetaDialog(itens, true);
		// Cancelling or closing the dialog skips report generation completely.
		if (dialog.open() == Window.OK) {
			gerarRelatorio(getRelatorio(dialog.getTipo()), "Nenhum produto informado na lista para gerar etiqueta!", dialog.getProdutosImprimir());
		}
		return null;
	}

	/** O relatório do modelo de etiqueta. */
	public static RelatoriosEnum getRelatorio(ImpressaoEtiquetaEnum tipo) {
		// A null tipo fails here because containsKey returns false and tipo.name() then throws; a
		// model with no map entry and no RelatoriosEnum constant of the same name makes valueOf
		// throw IllegalArgumentException.
		return RELATORIOS.containsKey(tipo) ? RELATORIOS.get(tipo) : RelatoriosEnum.valueOf(tipo.name());
	}

	@Override
	protected Map<String, Object> getParametros() {
		// A new map on every call, filled from the current dialog state, so each report gets the
		// options chosen in that run.
		Map<String, Object> parametros = new HashMap<>();
		parametros.put("razaoSocial", EmpresaHelper.getEmpresaLogada().getRazaoSocial());
		parametros.put("imagem", ImageHelper.getImagemLogo());
		// The next four values come straight from the dialog options, so this must run while the
		// dialog field still holds the dialog opened in execute.
		parametros.put("comRazaoSocial", dialog.isEtiquetaComRazaoSocial());
		parametros.put("imprimirSemValor", dialog.isImprimirSemValor());
		parametros.put("usarValoresPrazo", dialog.isUsarValoresPrazo());
		parametros.put("valorJurosAM", dialog.getValorJurosAM());
		return parametros;
	}
}
