/*
 * Prints a settlement receipt for a delivery person from the values passed to the constructor.
 * execute reads the logged-in company's print settings and, only when they exist, generates the
 * receipt from its jrxml using the delivery left margin from those settings. getParametros
 * supplies the amount, its spelled-out form, the current date, the reference text, and the ids of
 * the delivery person and the logged-in company.
 */
package br.com.velvonor.ecf.aplicacao.commands.relatorios;

import br.com.velvonor.ecf.aplicacao.helpers.CurrencyWriterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowReciboAcertoEntregaCommand extends VelvonorReportCommand{

	private String referente;
	private BigDecimal valor;
	private Entregador entregador;

	public ShowReciboAcertoEntregaCommand(String ref, BigDecimal valor, Entregador entregador) {
		this.referente = ref;
		this.valor = valor;
		this.entregador = entregador;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ParametroImpressao pref = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada();

		// When the company has no print settings, nothing is generated and no message is shown.
		if(pref != null)
			gerarRelatorioJrxml(Relatorios.RELATORIO_RECIBO_ACERTO_ENTREGADOR, null, pref.getMargemLeftDelivery(),null);

		return null;
	}

	@Override
	protected Map<String,Object> getParametros() {
		Map<String,Object> parametros = new HashMap<String,Object>();
		parametros.put("VALOR", this.valor);
		parametros.put("VALORPOREXTENSO", CurrencyWriterHelper.write(this.valor));
		// The date is taken when the parameters are built, not when the command was constructed.
		parametros.put("DATA", new Date());
		parametros.put("referente", this.referente);
		parametros.put("entregador", this.entregador != null ? this.entregador.getId() : null);
		parametros.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
		return parametros;
	}
}
