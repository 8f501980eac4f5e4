/*
 * Adapts the brand service to the screens' view-model contract. Each action works on the brand
 * held in the inherited marca field, shows dialogs on validation or persistence errors, and
 * returns an Eclipse IStatus of OK or CANCEL. Saving runs its checks in order before persisting.
 * Reactivation asks the user and then reuses the save path. Lookup by description returns the
 * single match, offers to create a missing brand, or lets the user pick among several.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class MarcaViewModel extends MarcaService implements IViewModel  {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public IStatus salvarRegistro() {
		try {
			validar(marca);
			
			// Runs after validar and before the blank check, so a blank description that is also a
			// duplicate reports the duplicate message.
			if(isCodigoCadastrado() || isDescricaoCadastrada()){
				throw new ValidationException("Código e/ou Descrição já cadastrados",null);
			}

			if(StringUtils.isBlank(marca.getDescricao())){
				throw new ValidationException("A descrição não pode conter apenas espaços",null);
			}

			salvar();
			log.info("Marca salva com sucesso.");
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			// Validation problems return CANCEL without logging, unlike the generic branch below.
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar a marca", e);
			// The index-name check relies on the exception message; a null message falls through
			// to the generic error.
			if( e.getMessage() != null && e.getMessage().contains("idx_unicidade_codigo_marca") && e.getMessage().contains("already exists") )
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a marca.", "Já existe uma marca cadastrado com o código informado!");	
			else
				MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a marca.", ExceptionHelper.getStackTrace(e),e.getLocalizedMessage());					
			return Status.CANCEL_STATUS;
		}
	}
	
	@Override
	public IStatus excluirDesativarRegistro() {
		// Nothing is caught here, so an exception from remover reaches the caller instead of
		// producing CANCEL.
		remover();
		log.info("Marca desativada com sucesso");
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		// Only a YES answer sets the flag; success then depends on salvarRegistro, so a failed
		// save still leaves ativo true in memory while returning CANCEL.
		if(MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) == IDialogConstants.YES_ID ){
			marca.setAtivo(true);
		}else {
			return Status.CANCEL_STATUS;
		}
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !marca.getAtivo();
	}
	
	public Marca verificarCadastrarMarcaByDescricao(String descricao) {
		// Loaded before the search so a newly created brand can copy the company's all-companies
		// setting; when it is null, that flag keeps the Marca default.
		final ParametroCadastro parametroCadastroEmpresa = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());

		// The match count decides the result: zero offers creation, exactly one is returned
		// directly, and two or more open a selection dialog whose choice is returned.
		List<Marca> listMarca =	findAllFilter(descricao);
		
		if (listMarca.isEmpty()) {
			if (MessageHelper.openConfirm("A marca "+descricao+" não está cadastrada. Deseja cadastra-lá agora?")) {
				Marca cat = new Marca();
				cat.setEmpresa(EmpresaHelper.getEmpresaLogada());
				cat.setCodigo(retornaProximoCodigo());
				cat.setDescricao(descricao);
				if(parametroCadastroEmpresa!=null){
					cat.setTodasEmpresas(parametroCadastroEmpresa.getTodasEmpresasDepartamento());
				}
				// The new brand replaces the current one before the no-argument salvar(), the same
				// call salvarRegistro makes after working on marca; this path skips
				// salvarRegistro's duplicate and blank checks.
				setMarca(cat);
				salvar();
				return cat;
			}else
				return null;
		}else if (listMarca.size() == 1 ) {
			return listMarca.get(0);
		}else {
			return DialogHelper.openMarcaSelectionDialog(listMarca);
		}
	}
	
}
