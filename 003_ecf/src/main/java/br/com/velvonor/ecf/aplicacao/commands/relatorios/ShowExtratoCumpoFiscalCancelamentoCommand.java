/*
 * Produces the cancellation receipt for a CF-e. execute first writes two QR code images, one for
 * the sale and one for the cancellation, under a cfe folder in the user home. It then picks the
 * layout from tipoImpressao: A4, 80 mm, or 58 mm for anything else. getParametros loads both PNGs
 * back from the paths that montarQrCode stored and adds the logo, the receipt id and the subreport
 * directory. A QrCodeException from building either code stops generation and is returned as an
 * error status instead of being thrown.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.QrCodeHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowExtratoCumpoFiscalCancelamentoCommand extends VelvonorReportCommand {

	private Logger log = Logger.getLogger(ShowExtratoCumpoFiscalCancelamentoCommand.class);

	private CupomFiscal cupomFiscal;
	
	/**
	 * Path of the cancellation QR image, set by montarQrCode and read by getParametros; the sale
	 * image path is kept in the base class through setPathQrcode.
	 */
	private String pathQrcodeCancelamento;
	
	/**
	 * Must be set through setTipoImpressao before execute, because any value that is not A4
	 * reaches the equals call on this field.
	 */
	private TipoImpressoraEnum tipoImpressao;

	public ShowExtratoCumpoFiscalCancelamentoCommand(CupomFiscal cupomFiscal) {
		this.cupomFiscal = cupomFiscal;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {
		
			montarQrCode(cupomFiscal);
			
			if (TipoImpressoraEnum.isFolhaA4(tipoImpressao)) {
				gerarRelatorio(Relatorios.EXTRATO_CUPOM_FISCAL_CANCELAMENTO);
			} else if (tipoImpressao.equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
				gerarRelatorioJrxml(Relatorios.EXTRATO_CUPOM_FISCAL_CANCELAMENTO_80MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftExtratoCfe(), null);
			} else { // se não é nenhuma das acima a escolha é pela opção de 58mm
				gerarRelatorioJrxml(Relatorios.EXTRATO_CUPOM_FISCAL_CANCELAMENTO_58MM, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftExtratoCfe(), null);
			}
		
		} catch (QrCodeException e) {
			log.error("Não foi possível gerar o Extrato CF-e Cancelado. Não foi possível montar o QR Code. ", e);
			// Reports the wrapped cause when there is one, otherwise the exception itself.
			return MessageHelper.createExceptionStatus("Não foi possível gerar o Extrato CF-e Cancelado. Não foi possível montar o QR Code", e.getCause() != null ? e.getCause() : e);
		}
		
		return null;

	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<>();

		// A read failure is only logged and the report still runs; if the sale image fails, the
		// cancellation image is not read either, and both are missing from the map.
		try {

			// QR code de venda
			BufferedImage qrcode = ImageIO.read(new File(getPathQrcode()));
			parametros.put("Qrcode", qrcode);
			
			// QR Code de cancelamento
			BufferedImage qrcodecanc = ImageIO.read(new File(pathQrcodeCancelamento));
			parametros.put("QrcodeCancelamento", qrcodecanc);
			
		} catch (Exception e) {
			log.error("Ocorreu um erro ao obter a imagem do QR Code", e);
		}

		parametros.put("Imagem", ImageHelper.getImagemLogo());
		
		String mensagemCupom = "";
		
		if (cupomFiscal.getVendedor() != null) {
			mensagemCupom = "Vendedor: " + cupomFiscal.getVendedor().getNome() + "\n";
		}
		
		mensagemCupom+=PreferenciaHelper.getPreferenciaEmpresaLogada().getMensagemCupom();

		parametros.put("IDCFE", cupomFiscal.getId());
		parametros.put("SUBREPORT_DIR", reportsPath());

		return parametros;
	}

	private void montarQrCode(CupomFiscal cupomFiscal) throws QrCodeException {
		// Each file is named after an access key: key K gives <user home>/cfe/K.png. The
		// cancellation image uses the cancellation access key instead.
		setPathQrcode(PropertiesHelper.USER_HOME + File.separator + "cfe" + File.separator	+ cupomFiscal.getChaveAcesso() + ".png");
		QrCodeHelper.montarQrCode(cupomFiscal, getPathQrcode());
		
		pathQrcodeCancelamento = PropertiesHelper.USER_HOME + File.separator + "cfe" + File.separator + cupomFiscal.getChaveAcessoCancelamento() + ".png";
		
		QrCodeHelper.montarQrCodeCancelamendo(cupomFiscal, pathQrcodeCancelamento);
	}


	public TipoImpressoraEnum getTipoImpressao() {
		return tipoImpressao;
	}


	public void setTipoImpressao(TipoImpressoraEnum tipoImpressao) {
		this.tipoImpressao = tipoImpressao;
	}

}
