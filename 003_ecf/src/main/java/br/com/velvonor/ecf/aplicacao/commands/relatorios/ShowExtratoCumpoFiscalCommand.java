/*
 * Produces the sale receipt for a CF-e. execute writes the QR code image and, when the print
 * parameters ask for it, offers Print, Preview or Cancel. Print and automatic printing switch the
 * base class to the configured printer group and copy count. The layout is then chosen from
 * tipoImpressao: A4, 80 mm, or 58 mm otherwise. getParametros reads the QR image from the stored
 * path and adds the logo, seller line with the company message, receipt id and a summary of
 * customer-credit balances. A QrCodeException is returned as an error status.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.QrCodeHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;

import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowExtratoCumpoFiscalCommand extends VelvonorReportCommand {

	private Logger log = Logger.getLogger(ShowExtratoCumpoFiscalCommand.class);

	private CupomFiscal cupomFiscal;
	
	/**
	 * Must be set before execute, because non-A4 values are compared with equals on this field.
	 */
	private TipoImpressoraEnum tipoImpressao;

	public ShowExtratoCumpoFiscalCommand(CupomFiscal cupomFiscal) {
		this.cupomFiscal = cupomFiscal;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {


		try {

			// gera o QR code
			montarQrCode(cupomFiscal);
			
			// Item-count threshold for the question dialog: its last argument is true only when
			// the receipt has fewer items than this number.
			int qtde = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getQuantidadeItensFocoDialogImpressao();
			
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir()) {
				int opcao = MessageHelper.openQuestionCustom("O que deseja fazer?", "Imprimir", ImageEnum.ICONE_IMPRESSORA.getImage(), 
						"Visualizar", ImageEnum.ICONE_RELATORIO.getImage(), "Cancelar", ImageEnum.ICONE_CANCELAR.getImage(), cupomFiscal.getItensCupomFiscal().size() < qtde);

				// 1000 is handled as Print, and 1002 as Cancel, which returns without generating
				// anything. Any other value falls through and generates the report without printer
				// settings from this block.
				if (opcao == 1000) { // imprimir
					log.info("Mandando o extrato do CF-e SAT na impressora salva nos parâmetros de impressão");
					setImpressoraPersonalizada(true);
					setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoExtratoCfe());
					setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberExtratoCfe());
				} else if (opcao == 1002) { // cancelar
					return null;
				}
			} 

			// Checked even after the question dialog, so when it reports true the custom printer
			// is switched on whatever was chosen there. Unlike the Print branch, it keeps the
			// current print group when none is configured.
			if (isImprimirAutomaticamente()) {
				log.info("Mandando o extrato do CF-e SAT na impressora salva nos parâmetros de impressão");
				setImpressoraPersonalizada(true);

				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoExtratoCfe() != null) {
					setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoExtratoCfe());
				}
				setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberExtratoCfe());
			}
			
			if (TipoImpressoraEnum.isFolhaA4(tipoImpressao)) {
				gerarRelatorio(Relatorios.EXTRATO_CUPOM_FISCAL);
			} else if (tipoImpressao.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				gerarRelatorioJrxml(Relatorios.EXTRATO_CUPOM_FISCAL_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftExtratoCfe(), null);
			} else { // se não é nenhuma das acima a escolha é pela opção de 58mm
				gerarRelatorioJrxml(Relatorios.EXTRATO_CUPOM_FISCAL_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftExtratoCfe(), null);
			}
			
		} catch (QrCodeException e) {
			log.error("Não foi possível gerar o Extrato CF-e. Não foi possível montar o QR Code. ", e);
			return MessageHelper.createExceptionStatus("Não foi possível gerar o Extrato CF-e. Não foi possível montar o QR Code", e.getCause() != null ? e.getCause() : e);
		}
		
		return null;

	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<>();

		parametros.put("SUBREPORT_DIR", reportsPath());

		// A missing or unreadable QR image is only logged; the map still gets every other
		// parameter.
		try {

			BufferedImage image = ImageIO.read(new File(getPathQrcode()));
			parametros.put("Qrcode", image);

		} catch (Exception e) {
			log.error("Ocorreu um erro ao obter a imagem do QR Code", e);
		}

		parametros.put("Imagem", ImageHelper.getImagemLogo());
		
		String mensagemCupom = "";
		
		// For a seller named X and company message M, the text becomes "Vendedor: X\nM"; with no
		// seller, only M is used.
		if (cupomFiscal.getVendedor() != null) {
			mensagemCupom = "Vendedor: " + cupomFiscal.getVendedor().getNome() + "\n";
		}
		
		mensagemCupom+=PreferenciaHelper.getPreferenciaEmpresaLogada().getMensagemCupom();
		parametros.put("mensagemCupom", mensagemCupom);
		parametros.put("IDCFE", cupomFiscal.getId());
		
		parametros.put("informacaoCredito", getPagamentoCreditoClienteString());

		return parametros;
	}

	private void montarQrCode(CupomFiscal cupomFiscal) throws QrCodeException {
		setPathQrcode(PropertiesHelper.USER_HOME + File.separator + "cfe" + File.separator	+ cupomFiscal.getChaveAcesso() + ".png");
		QrCodeHelper.montarQrCode(cupomFiscal, getPathQrcode());
	}


	public TipoImpressoraEnum getTipoImpressao() {
		return tipoImpressao;
	}


	public void setTipoImpressao(TipoImpressoraEnum tipoImpressao) {
		this.tipoImpressao = tipoImpressao;
	}


	/**
	 * Builds one sentence per distinct client that paid with CREDITOCLIENTE, giving that client's
	 * current credit balance. Clients are compared with contains, so two credit payments by the
	 * same client produce a single sentence. Sentences are joined with no separator, and the
	 * result is empty when no payment used customer credit.
	 */
	public String getPagamentoCreditoClienteString() {
		StringBuilder informacaoCredito = new StringBuilder();

		List<ClienteFornecedor> listaClientes = Lists.newArrayList();

		for (int i = 0; i < cupomFiscal.getFormasPagamentos().size(); i++) {
			if (cupomFiscal.getFormasPagamentos().get(i).getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				// Follows the payment's outgoing credit movement to its credit record and then to
				// the client; each link must be non-null for credit payments.
				ClienteFornecedor cliente = cupomFiscal.getFormasPagamentos().get(i).getMovimentacaoCreditoSaida().getCreditoCliente().getClienteFornecedor();
				if (!listaClientes.contains(cliente)) {
					informacaoCredito.append("Saldo em crédito do cliente "+ cliente.getNome() +" disponível: R$ " + cliente.getCreditoCliente().getValorCredito());
					listaClientes.add(cliente);
				}
			}
		}

		if (informacaoCredito.toString().length() == 0) {
			return "";
		}

		return informacaoCredito.toString();
	}


}
