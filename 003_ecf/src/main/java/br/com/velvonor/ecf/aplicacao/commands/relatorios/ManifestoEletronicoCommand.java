/*
 * Builds the electronic manifest report (RelatoriosEnum.DAMDFE) for one Manifesto and either runs
 * it through the inherited background generation or exports it to a file. getParametros first
 * calls montarQrCode, which writes a PNG under the user home "mdfe" folder and records its path in
 * the inherited pathQrcode. It then reads that PNG back as the "Qrcode" parameter. After a
 * successful run, the base class deletes the file in resetarValores.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.QrCodeHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ManifestoEletronicoCommand extends VelvonorReportCommand {

	private Logger log = Logger.getLogger(ManifestoEletronicoCommand.class);

	private Manifesto manifesto;

	public ManifestoEletronicoCommand(Manifesto manifesto){
		this.manifesto = manifesto;
	}

	/**
	 * Parameters come from the manifesto field set in the constructor; the argument only supplies
	 * the access key for the file name, e.g. "MDF-E " followed by the key. Generation runs
	 * synchronously on the calling thread here.
	 */
	public File exportarRelatorioParaArquivo(Manifesto manifesto) {
		JasperPrint mdfePrint = JasperReportsGenerator.generateReport(RelatoriosEnum.DAMDFE, getParametros());
		return JasperReportsGenerator
				.exportarRelatorioParaArquivo(mdfePrint, new StringBuilder("MDF-E ").append(manifesto.getNumeroChaveAcesso()).toString());
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio(RelatoriosEnum.DAMDFE, "Não foi possível gerar a DAMDFE");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();

		parametros.put("manifestos", manifesto.getId());

		// A failure while building or reading the QR image is only logged. The report still gets
		// the id and logo, but without "Qrcode" and "SUBREPORT_DIR".
		try {
			montarQrCode(manifesto);
			BufferedImage image = ImageIO.read(new File(this.getPathQrcode()));
			parametros.put("Qrcode", image);
			parametros.put("SUBREPORT_DIR", VelvonorReportCommand.reportsPath());
		} catch (Exception e) {
			log.info("Ocorreu um erro ao gerar a DAMDFE do manifesto", e);
		}

		parametros.put("imagem", ImageHelper.getImagemLogo());
		return parametros;
	}
	
	public void montarQrCode(Manifesto manifesto) {
				try {
					// The file is named after the access key, so manifests with different keys get
					// different image paths.
					this.setPathQrcode(new StringBuilder(
							String.valueOf(PropertiesHelper.USER_HOME)).append(File.separator)
							.append("mdfe").append(File.separator).append(manifesto.getNumeroChaveAcesso()).append(".png").toString());
					QrCodeHelper.montarQrCode(manifesto, this.getPathQrcode());
				} catch (QrCodeException e) {
					log.error("Ocorreu um erro ao montar o QrCode do Manifesto", e);
					MessageHelper.openErrorStatus("Não foi possível gerar a DAMDFE MDF-e. Não foi possível montar o QR Code",e.getMessage(), ExceptionHelper.getStackTrace(e));
				}
	}

}
