/*
 * Screen logic for product add-ons, built on the inherited service. It validates and saves the
 * current adicional, deactivates it, and reactivates it after a yes/no prompt. Failures are
 * reported through dialogs and the log. It also checks whether a description is already used for
 * the same kind, and whether an add-on is optional for a product.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.sql.SQLException;
import java.util.List;

import javax.persistence.RollbackException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class AdicionalProdutoViewModel extends AdicionalProdutoService
		implements IViewModel {

	private Logger log = Logger.getLogger(getClass());
	
	@Override
	public IStatus salvarRegistro() {
			
		// Checks run in this order: bean validation, at least one of adiciona or remove, no
		// duplicate description for the same kind, then a non-blank description. The first failure
		// ends the save before salvar is called.
		try {
			validar(adicional);
			
			if(!getAdicional().isAdiciona() && !getAdicional().isRemove()){
				throw new ValidationException("Selecione ao menos um tipo para o adicional",null);
			}
			
			if(isDescricaoTipoJaCadastrado()){
				throw new ValidationException("Já foi lançado um adicional com esta descrição",null);
			}
			
			if(StringUtils.isBlank(adicional.getDescricao())){
				throw new ValidationException("Informe uma descrição",null);
			}
						
			salvar();
			log.info("Adicional de produto salvo com sucesso!");
		} catch (ValidationException e) {
			// Validation messages go only to the dialog and are not logged.
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch(RollbackException e){
			// When ExceptionHelper finds a nested SQL exception, that exception is logged and
			// shown in place of the wrapper. Otherwise the wrapper itself is used.
			SQLException ex = ExceptionHelper.getNextException(e);
				
			log.error("Erro ao cadastrar/atualizar no banco.", ex == null ? e : ex);
			
			// A message that names this unique index is reported to the user as a duplicate code.
			if(e.getMessage().contains("idx_adicional_codigo_empresa_unicidade")){
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o adicional de produto", "Já existe um adicional cadastrado com esse código!");
			}else{
				MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar o adicional de produto no banco.", ex == null ? e.getMessage() : ex.getMessage(), ExceptionHelper.getStackTrace(e));
			}				
			return Status.CANCEL_STATUS;
		} catch (Exception ex) {
			// The same duplicate-code check, applied to failures not wrapped in RollbackException.
			// The null test keeps contains from running on a missing message.
			if(ex.getMessage() != null && ex.getMessage().contains("idx_adicional_codigo_empresa_unicidade")){
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o adicional de produto", "Já existe um adicional cadastrado com esse código!");
			}else{
				MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o adicional de produto", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			}				
			
			log.error(new StringBuilder("Ocorreu um erro ao salvar o adicional de produto: ")
				.append(ex).toString(), ex);
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
		
	}

	@Override
	public IStatus excluirDesativarRegistro() {
		// Desativa o adicional
		try {
			// Failures are reported the same way as in salvarRegistro, but without the
			// duplicate-code check.
			remover();
			log.info("Adicional de produto desativado com sucesso");
		} catch (RollbackException e) {
			
			SQLException ex = ExceptionHelper.getNextException(e);
			
			log.error("Erro ao cadastrar/atualizar no banco.", ex == null ? e : ex);
			
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar o adicional de produto no banco.", ex == null ? e.getMessage() : ex.getMessage(), ExceptionHelper.getStackTrace(e));
			
			return Status.CANCEL_STATUS;
		}catch (Exception ex) {
			log.error(new StringBuilder("Ocorreu um erro ao salvar o adicional de produto: ")
					.append(ex).toString());
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o adicional de produto", ex.getMessage(), 
					ExceptionHelper.getStackTrace(ex));
			return Status.CANCEL_STATUS;
		}
		
		return Status.OK_STATUS;
	}

	@Override
	public IStatus reativarRegistro() {
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}
		
		// This skips salvarRegistro, so none of its checks run. Any exception from salvar is not
		// caught in this method, and by then ativo is already true in memory.
		adicional.setAtivo(true);
		
		salvar();
		log.info("Adicional de produto reativado com sucesso!");
		return Status.OK_STATUS;
	}

	@Override
	public boolean isDesativado() {
		return !adicional.isAtivo();
	}

	/**
	 * Returns true when a record with the same description and adiciona flag exists and is not the
	 * one being edited. A new add-on with a null id always clashes. When editing id 7, a match
	 * with id 9 clashes but a match with id 7 does not.
	 */
	public boolean isDescricaoTipoJaCadastrado() {
		AdicionalProduto adic = isDescricaoTipoJaCadastrado(adicional.getDescricao(),adicional.isAdiciona());
		if(adic == null){
			return false;
		}
		return adicional.getId() == null ? true : adicional.getId().equals(adic.getId()) == true ? false : true;
	}
	
	/**
	 * Returns true only when the product's add-on list holds an entry for this adicional that is
	 * marked optional. An empty list, or a list with no optional match, gives false.
	 */
	public boolean validaAdicionalProduto(AdicionalProduto adicional, Produto produto){
		List<AdicionalProdutoControle> listaAdicionaisProduto = new ProdutoService().findAllAdicionalDoProduto(adicional, produto);
		if(!listaAdicionaisProduto.isEmpty()){
			for(AdicionalProdutoControle apc : listaAdicionaisProduto){
				if(apc.getAdicional().equals(adicional) && apc.isOpcional()){
					return true;
				}
			}
		}	
		return false;
	}
}
