/*
 * Keeps one current duplicata for saving, deleting and the dirty check, and sends queries to a
 * repository taken from the injector on each call. The general list and the period list are filled
 * only when ModuloHelper reports the nota fiscal module. Without that module they return an empty
 * list, while findAPagar, findAReceber, find and findNumeroDuplicata query regardless.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNotaRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DuplicataNotaService extends VelvonorService<DuplicataNota>{

	private DuplicataNota duplicata;

	@Override
	protected DuplicataNotaRepository getRepository() {
		return this.getInjector().getInstance(DuplicataNotaRepository.class);
	}

	public DuplicataNota getDuplicata() {
		return this.duplicata;
	}

	public void setDuplicata(DuplicataNota duplicata) {
		this.duplicata = duplicata;
	}

	public void saveOrUpdate() {
		this.getRepository().saveOrUpdate(this.duplicata);
	}

	/**
	 * Saves the given duplicata and leaves the current one unchanged.
	 */
	public void salvar(DuplicataNota duplicata) {
		this.getRepository().saveOrUpdate(duplicata);
	}

	public void delete() {
		this.getRepository().delete(this.duplicata);
	}

	public List<DuplicataNota> findAll() {
		// Starts empty so the method returns an empty list, never null, when the module is absent.
		List<DuplicataNota> duplicatas = new ArrayList<>();

		if (ModuloHelper.containsNotaFiscal()) {
			duplicatas.addAll(this.getRepository().findAllNfe());
		}

		return duplicatas;
	}

	public List<DuplicataNota> findAPagar() {
		return this.getRepository().findAPagar();
	}
	public List<DuplicataNota> findAReceber() {
		return this.getRepository().findAReceber();
	}

	public DuplicataNota find(Long id) {
		return this.getRepository().find(id);
	}

	public List<DuplicataNota>findAllPorPeriodo(Date dtInicial, Date dtFinal){
		List<DuplicataNota> duplicatas = new ArrayList<>();

		if (ModuloHelper.containsNotaFiscal()) {
			// The period bounds go to the repository unchanged.
			duplicatas.addAll(this.getRepository().findAllPorPeriodoNfe(dtInicial, dtFinal));
		}

		return duplicatas;
	}

	public DuplicataNota findNumeroDuplicata(Long numero) {
		return this.getRepository().findNumeroDuplicata(numero);
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(this.duplicata);
	}


}
