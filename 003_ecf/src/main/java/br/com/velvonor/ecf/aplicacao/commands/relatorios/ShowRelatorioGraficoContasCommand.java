/*
 * Generates the accounts chart report for a period chosen in a dialog, for the logged-in company.
 * getParametros adds the company's stored preference image, decoded from bytes, as the report
 * image.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.dialogs.ParametrosRelatorioGraficoContasDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;

public class ShowRelatorioGraficoContasCommand extends VelvonorReportCommand {

	private ParametrosRelatorioGraficoContasDialog pvcd;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		pvcd = new ParametrosRelatorioGraficoContasDialog();
		if (pvcd.open() == Dialog.OK) {
			gerarRelatorio(Relatorios.RELATORIO_GRAFICO_CONTAS, "Nenhuma conta com os parâmetros informados foi encontrado");
		}
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dataInicial", pvcd.getDataInicial());
		map.put("dataFinal", pvcd.getDataFinal());
		map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		try {
			// findPreferencia must return a non-null Preferencia, as getImagem is called on it
			// directly.
			Preferencia pref = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());
			BufferedImage image = null;
			if (pref.getImagem() != null) {
				ByteArrayInputStream baots = new ByteArrayInputStream(pref.getImagem());
				// ImageIO.read returns null when no installed reader recognises the bytes, so
				// "imagem" can be null even when bytes are stored.
				image = ImageIO.read(baots);
			}
			// With no stored bytes the key is still put, with a null value.
			map.put("imagem", image);
		} catch (IOException e) {
			// A read failure is only logged; the map is still returned, without the "imagem" key.
			log.error("Ocorreu um erro ao obter os parâmetros do relatório: " + e.getMessage(), e);
		}
		return map;
	}
}
