/*
 * Abstract base for the entity services. Each subclass supplies getRepository and isDirty, and
 * most build isDirty on isDirtyObject, which combines the entity manager check with the
 * repository's dirty flag. It also offers validation that adds a system-lock check, extracts a
 * message from a nested SQLException, opens an error dialog, and gives fixed Portuguese texts for
 * confirm prompts and tooltips.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;

import com.google.inject.Injector;

import java.sql.SQLException;

public abstract class VelvonorService<T> {

    /**
     * Each subclass narrows the return type to its own repository; isDirtyObject calls it when
     * checking for changes.
     */
    protected abstract BasicRepository<T> getRepository();

    protected Injector getInjector() {
	return InjectorHelper.getInjector();
    }

    /**
     * Generic record reached through getModel and setModel; isDirtyObject takes its object as a
     * parameter instead of reading this field.
     */
    protected T model;

    public abstract boolean isDirty();

    protected boolean isDirtyObject(Object model) {
	// Returns true only when model is not null, EntityManagerHelper.contains reports it, and the
	// repository's isDirty is true. A null or unmanaged object gives false without asking the
	// repository.
	if (model != null) {
	    if (EntityManagerHelper.contains(model)) {
		if (getRepository().isDirty()) {
		    return true;
		}
	    }
	}
	return false;
    }

    protected void validar(Object obj) throws ValidationException {
	try {
	    // Object validation runs before the system-lock check, so if ValidatorHelper.validar
	    // throws, the lock is not checked. The ValidationException is rethrown unchanged.
	    ValidatorHelper.validar(obj);
	    BloqueioSistemaHelper.validarSistemaBloqueado();
	} catch (ValidationException e) {
	    throw e;
	}
    }

    protected String validarException(Exception e) {
	SQLException exc = ExceptionHelper.getNextException(e);
	// Prefers the message of the SQLException returned by ExceptionHelper.getNextException; when
	// that is null, the message of the exception passed in is used.
	return (exc == null) ? e.getMessage() : exc.getMessage();
    }

    protected void showValidationDialog(String mensagem) {
	new ErroDialog(mensagem).open();
    }

    public static String getMensagemReativarRegistro() {
	return "Tem certeza que deseja reativar o registro?";
    }

    public static String getMensagemDesativarRegistro() {
	return "Tem certeza que deseja desativar o registro?";
    }

    public static String getDefaultToolTipText() {
	return "Dê um duplo clique para visualizar o registro";
    }

    public T getModel() {
	return model;
    }

    public void setModel(T model) {
	this.model = model;
    }

}
