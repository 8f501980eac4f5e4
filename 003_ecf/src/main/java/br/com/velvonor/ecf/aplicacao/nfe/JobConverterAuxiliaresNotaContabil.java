/*
 * Runs the conversion of auxiliary records into a NotaContabil as an Eclipse background Job,
 * passing the job's progress monitor on to NotaContabilViewModel. Callers read getNotaContabil and
 * getError once the job has finished. Those fields are written only inside run.
 */
package br.com.velvonor.ecf.aplicacao.nfe;

import br.com.velvonor.ecf.aplicacao.viewmodel.NotaContabilViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ModeloNotaContabilEnum;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JobConverterAuxiliaresNotaContabil extends Job {

	private Logger log = Logger.getLogger(getClass());

	private String error;

	private NotaContabilViewModel viewModel = new NotaContabilViewModel();

	private NotaContabil notaContabil;
	private List<Object> auxiliares;
	private ModeloNotaContabilEnum modelo;
	private ClienteFornecedor cliente;
	private String cpfCnpj;
	private String nomeCliente;

	/**
	 *
	 * @param auxiliares 
	 * @param modelo 
	 * @param cliente 
	 * @param cpfCnpj 
	 * @param nomeCliente 
	 */
	public JobConverterAuxiliaresNotaContabil(List<Object> auxiliares, ModeloNotaContabilEnum modelo, ClienteFornecedor cliente, String cpfCnpj, String nomeCliente) {
		super("Iniciando conversão de auxiliares");
		this.auxiliares = auxiliares;
		this.modelo = modelo;
		this.cliente = cliente;
		this.cpfCnpj = cpfCnpj;
		this.nomeCliente = nomeCliente;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// Any exception ends the job with CANCEL_STATUS, keeps its message for getError, and
			// leaves notaContabil null.
			notaContabil = viewModel.converterAuxiliaresEmNotaContabil(auxiliares, modelo, cliente, cpfCnpj, nomeCliente, monitor);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao converter o auxiliar: " + e.getMessage(), e);
			error = e.getMessage();
			return Status.CANCEL_STATUS;
		}
		// A null result also cancels, but error stays null. Callers can tell a failure from an
		// empty conversion by checking getError.
		if (notaContabil == null) {
			return Status.CANCEL_STATUS;
		} else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @return the notaContabil
	 */
	public NotaContabil getNotaContabil() {
		return notaContabil;
	}

}
