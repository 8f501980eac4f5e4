/*
 * Base for background jobs that each send one command to a SAT fiscal device. The constructor gets
 * the service from CFeSATServicesFactory and the XML builder from that service, so both fields are
 * set before run executes on the job thread. Subclasses store the device's answer in retornoSAT,
 * which callers read through getRetornoSAT once the job is done.
 */
package br.com.velvonor.ecf.telas.jobs.cfe;

import br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeAbstract;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.AbstractCFeSATService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.CFeSATServicesFactory;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.RetornoSAT;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractCFeSATJob extends Job {

	protected ConstrutorCfeAbstract construtor;

	protected AbstractCFeSATService cfeSATService;

	protected RetornoSAT retornoSAT;

	public AbstractCFeSATJob(String nameJob) {
		super(nameJob);
		createCFeService();
	}

	private void createCFeService() {
		try {
			cfeSATService = CFeSATServicesFactory.getAbstractCFeSATService();
			construtor = cfeSATService.getConstrutor();
		}
		catch (PreferenciasInvalidasException | CupomFiscalSATException  e) {
			MessageHelper.openError(e.getMessage());
			Logger.getLogger(AbstractCFeSATJob.class).error(
					"Ocorreu um erro ao criar a instancia adequada do SAT", e);
		}
	}

	@Override
	protected abstract IStatus run(IProgressMonitor monitor);
	
	protected IStatus cancelaJob() {
		return Status.CANCEL_STATUS;
	}

	public RetornoSAT getRetornoSAT() {
		return retornoSAT;
	}
}
