/*
 * Background job that asks the plugin to write a remittance file for the given slips, using the
 * sequence numbers passed in, and exposes it through getArquivoGerado. Unlike
 * GerarArquivoRemessaJob, it saves no lote and leaves the slips and the account untouched. That
 * means it never advances the account's batch counter and can be run again for the same numbers.
 * The job name is supplied by the caller.
 */
package br.com.velvonor.ecf.telas.jobs.boleto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GerarCopiaArquivoRemessaJob extends Job {

	private Logger log = Logger.getLogger(GerarCopiaArquivoRemessaJob.class);

	private File arquivoGerado;

	private Conta contaCorrente;

	private List<BoletoGerado> listaBoletosGerados;

	private Long sequenciaArquivo;

	private Integer sequencialDiario;

	private CodigoCarteiraEnum codigoCarteira;

	public GerarCopiaArquivoRemessaJob(String name, Conta contaCorrente, List<BoletoGerado> listaBoletosGerados,
			Long sequenciaArquivo, Integer sequencialDiario, CodigoCarteiraEnum codigoCarteira) {
		super(name);
		this.contaCorrente = contaCorrente;
		this.listaBoletosGerados = listaBoletosGerados;
		this.sequenciaArquivo = sequenciaArquivo;
		this.sequencialDiario = sequencialDiario;
		this.codigoCarteira = codigoCarteira;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			arquivoGerado = new BoletoGeradoViewModel().gerarArquivoRemessaApi(contaCorrente,
					EmpresaHelper.getEmpresaLogada(), listaBoletosGerados, sequenciaArquivo, sequencialDiario,
					codigoCarteira);
		} catch (IOException e) {
			// An IOException from generation is logged and ends the job with CANCEL_STATUS, and
			// arquivoGerado is then not assigned by this run.
			log.error("Erro ao gerar arquivo de remessa", e);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	public File getArquivoGerado() {
		return arquivoGerado;
	}
}
