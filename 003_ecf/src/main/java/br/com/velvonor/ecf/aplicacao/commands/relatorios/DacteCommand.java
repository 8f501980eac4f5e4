/*
 * Produces the DACTE report for one transport document, either through the inherited report
 * generation or as an exported file. Building the parameters also renders the document's QR code
 * to a PNG under the user's home folder and reads it back as an image, so each report run rewrites
 * that file before the report uses it.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.QrCodeHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.RelatoriosEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.emissordoc.aplicacao.exceptions.QrCodeException;

import com.google.common.collect.Lists;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DacteCommand extends VelvonorReportCommand {

	private Logger log = Logger.getLogger(DacteCommand.class);

	private Cte cte;

	public DacteCommand(Cte cte) {
		this.cte = cte;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<Cte> ctes = Lists.newArrayList();
		ctes.add(cte);

		gerarRelatorio(RelatoriosEnum.DACTE, "Não foi possível gerar a DACTE");

		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("SUBREPORT_DIR", reportsPath());
		parametros.put("Imagem", ImageHelper.getImagemLogo());
		parametros.put("id", cte.getId());

		// montarQrCode stores the PNG path in the inherited field before writing it, so the path
		// read here is the one just written. Any failure in building or reading the image is only
		// logged, and the map is returned without a "QrCode" entry.
		try {
			this.montarQrCode(cte);
			BufferedImage image = ImageIO.read(new File(getPathQrcode()));
			parametros.put("QrCode", image);
		} catch (Exception e) {
			log.info("Ocorreu um erro ao gerar a DACTE", e);
		}

		return parametros;
	}

	public File exportarRelatorioParaArquivo(Cte cte) {
		JasperPrint dactePrint = JasperReportsGenerator.generateReport(RelatoriosEnum.DACTE, this.getParametros());
		// The report content comes from the document set in the constructor, while only the file
		// name comes from the argument's key.
		return JasperReportsGenerator.exportarRelatorioParaArquivo(dactePrint, "DACTE-" + cte.getChaveAcessoSemDV());
	}

	public void montarQrCode(Cte cte) {
		try {
			// Example: an access key K gives USER_HOME/cte/K.png, joined with the platform's file
			// separator.
			this.setPathQrcode(PropertiesHelper.USER_HOME + File.separator + "cte" + File.separator
					+ cte.getChaveAcesso() + ".png");
			QrCodeHelper.montarQrCode(cte, this.getPathQrcode());
		} catch (QrCodeException e) {
			log.error("Ocorreu um erro ao montar o QrCode do Conhecimento de Transporte", e);
			MessageHelper
					.openErrorStatus("Não foi possível gerar a DACT-e. Não foi possível montar o QR Code",
							e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
}
