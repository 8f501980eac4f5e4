/*
 * View model for Grade records: saving validates first and shows a dialog with CANCEL_STATUS on
 * failure, deactivation goes through the repository delete, and reactivation sets ativa and saves
 * through the same validated path.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.services.GradeService;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GradeViewModel extends GradeService implements IViewModel {
	
	private Logger log = Logger.getLogger(GradeViewModel.class);

	@Override
	public IStatus salvarRegistro() {
		try {
			validar(grade);
			
			salvar();
			log.info("Grade salva com sucesso!");
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}
	
	@Override
	public IStatus excluirDesativarRegistro() {
		desativar();
		log.info("Grade desativada com sucesso!");
			
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		grade.setAtiva(true);
		return salvarRegistro();
	}
	
	@Override
	public boolean isDesativado() {
		return !grade.isAtiva();
	}

	/**
	 * True when ProdutoViewModel.findAllByGrade returns any product for the given grade, which is
	 * passed in rather than taken from the held field.
	 */
	public boolean isGradeAtivaVinculadoProduto(Grade grade) {
		return !new ProdutoViewModel().findAllByGrade(grade).isEmpty();
	}

}
