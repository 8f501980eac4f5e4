/*
 * Generates a print test report for a given print group without showing any dialog. The
 * constructor stores the group and also hands it to the base class through
 * setGrupoImpresaPersonalizada. getParametros sends the group's driver name plus the footer and
 * company entries.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowTesteImpressaoReport extends VelvonorReportCommand {

	private GrupoImpressao grupoImpressao;
	
	/**
	 * grupoImpressao must be non-null, because getParametros calls getpDriverName on it.
	 */
	public ShowTesteImpressaoReport(GrupoImpressao grupoImpressao) {
		this.grupoImpressao = grupoImpressao;
		setGrupoImpresaPersonalizada(grupoImpressao);
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		gerarRelatorio(Relatorios.TESTE_IMPRESSAO, "Erro ao gerar relatório de teste de impressão");
		return null;
	}

	@Override
	protected Map<String, Object> getParametros() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("pDriverName", grupoImpressao.getpDriverName());
		map.putAll(getParametrosRodapeWithEmpresa());
		return map;
	}

}
