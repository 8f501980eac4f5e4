/*
 * Produces a receipt for a payable or receivable account, printed at once or shown for viewing
 * depending on the imprimir flag. The account type picks between receipt and payment-receipt
 * layouts. The printer type picks between A4 reports and narrow-paper jrxml reports that use the
 * company's left receipt margin. Viewing on A4 first asks the user whether to show two copies.
 * getParametros passes the account id, amount, amount in words, number and reference text to
 * whichever layout is chosen.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;

public class ShowReciboContaCommand extends VelvonorReportCommand {

	private Long id, numero;
	private String valorExtenso, referente;
	private Double valor;
	private PagarReceberEnum tipo;
	private Boolean imprimir;
	private String relatorio;
	private TipoImpressoraEnum tipoImp;

	public ShowReciboContaCommand(Long id, String valorExtenso, Double valor, PagarReceberEnum tipo, Long numero, Boolean imprimir, TipoImpressoraEnum tipoImpressora, String referente) {
		this.numero = numero;
		this.id = id;
		this.valorExtenso = valorExtenso;
		this.valor = valor;
		this.tipo = tipo;
		this.imprimir = imprimir;
		this.tipoImp = tipoImpressora;
		this.referente = referente;
	}


	public ShowReciboContaCommand(){}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// imprimir is a Boolean that gets unboxed here, so it must be non-null; only the full
		// constructor sets it.
		if(imprimir) {
			this.imprimirRecibo();
		} else {
			this.visualizarRecibo();
		}
		return null;
	}

	/**
	 * The print settings are fetched again from the logged-in company on each use. They supply the
	 * copy count, and the receipt print group is applied only when one is configured. The paper
	 * choice comes from the tipoImp passed to the constructor.
	 */
	private void imprimirRecibo() {
		this.setImprimirAutomaticamente(true);
		this.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberComprovanteRecibo());
		this.setImpressoraPersonalizada(true);
		if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRecibo() != null){
			this.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRecibo());
		}
		// tipo must be set; any value other than RECEBER takes the payment-receipt branch.
		if (tipo.equals(PagarReceberEnum.RECEBER)) {
			if(TipoImpressoraEnum.isFolhaA4(tipoImp)) {
				this.gerarRelatorio(RelatoriosEnum.RECIBO_CONTA_UNICA_VIA.getCaminhoRelatorio());
			} else {
				this.gerarRelatorioJrxml(RelatoriosEnum.RECIBO_CONTA_UNICA_VIA_80MM.getCaminhoRelatorio(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRecibo(), null);
			}
		} else {
			if(TipoImpressoraEnum.isFolhaA4(tipoImp)) {
				this.gerarRelatorio(RelatoriosEnum.RECIBO_PAGAMENTO_CONTA_UNICA_VIA.getCaminhoRelatorio());
			} else {
				this.gerarRelatorioJrxml(RelatoriosEnum.RECIBO_PAGAMENTO_CONTA_UNICA_VIA_80MM.getCaminhoRelatorio(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRecibo(), null);
			}
		}
	}

	/**
	 * In the non-A4 receivable branch, the layout follows the company's configured receipt printer
	 * type rather than tipoImp: 80mm gets the 80mm layout and any other type gets the 58mm one.
	 * The non-A4 payable branch always uses the 80mm layout.
	 */
	private void visualizarRecibo() {
		this.setImprimirAutomaticamente(false);
		if (tipo.equals(PagarReceberEnum.RECEBER)) {
			if(TipoImpressoraEnum.isFolhaA4(tipoImp)) {

				// Sim: usuário escolheu duas vias
				int buttonId = MessageHelper.openQuestionYesNoCancel("Deseja visualizar o recibo em duas vias?");
				// Only button YES_ID picks two copies; the other answers, cancel included, still show
				// the single copy.
				if(buttonId == IDialogConstants.YES_ID)
					relatorio = RelatoriosEnum.RECIBO_CONTA.getCaminhoRelatorio();
				else
					relatorio = RelatoriosEnum.RECIBO_CONTA_UNICA_VIA.getCaminhoRelatorio();

				// The relatorio field keeps the path of the layout chosen most recently.
				this.gerarRelatorio(relatorio);
			} else {
				if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRecibo().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
					this.gerarRelatorioJrxml(RelatoriosEnum.RECIBO_CONTA_UNICA_VIA_80MM.getCaminhoRelatorio(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRecibo(), null);
				} else {
					this.gerarRelatorioJrxml(RelatoriosEnum.RECIBO_CONTA_UNICA_VIA_58MM.getCaminhoRelatorio(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRecibo(), null);
				}
			}
		} else {
			if(TipoImpressoraEnum.isFolhaA4(tipoImp)) {

				// Sim: usuário escolheu duas vias
				int buttonId = MessageHelper.openQuestionYesNoCancel("Deseja visualizar o recibo em duas vias?");
				// The answer is handled as in the receivable branch, but picks between the payment
				// layouts.
				if(buttonId == IDialogConstants.YES_ID)
					relatorio = RelatoriosEnum.RECIBO_PAGAMENTO_CONTA.getCaminhoRelatorio();
				else
					relatorio = RelatoriosEnum.RECIBO_PAGAMENTO_CONTA_UNICA_VIA.getCaminhoRelatorio();

				this.gerarRelatorio(relatorio);
			} else {
				this.gerarRelatorioJrxml(RelatoriosEnum.RECIBO_PAGAMENTO_CONTA_UNICA_VIA_80MM.getCaminhoRelatorio(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRecibo(), null);
			}
		}
	}

	/**
	 * Each call reads the current fields, so values changed through the setters are picked up;
	 * tipo and tipoImp only choose the layout and are not passed as parameters.
	 */
	@Override
	protected Map<String,Object> getParametros() {
		Map<String,Object> parametros = new HashMap<String,Object>();
		parametros.put("CONTAPAGARRECEBER", this.id);
		parametros.put("VALORPOREXTENSO", this.valorExtenso);
		parametros.put("VALOR", this.valor);
		parametros.put("NUMERO", this.numero);
		parametros.put("referente", this.referente);
		return parametros;
	}

	/**
	 * Accessors for the report fields; imprimir and tipoImp have none, so they can only be set
	 * through the full constructor.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getValorExtenso() {
		return valorExtenso;
	}

	public void setValorExtenso(String valorExtenso) {
		this.valorExtenso = valorExtenso;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public PagarReceberEnum getTipo() {
		return tipo;
	}

	public void setTipo(PagarReceberEnum tipo) {
		this.tipo = tipo;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public String getReferente() {
		return referente;
	}

	public void setReferente(String referente) {
		this.referente = referente;
	}

}
