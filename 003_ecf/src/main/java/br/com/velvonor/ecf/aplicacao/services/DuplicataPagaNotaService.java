/*
 * Keeps one current paid duplicata for saving, deleting and the dirty check, and sends lookups by
 * id, by period and by its DuplicataNota to a repository taken from the injector on each call. The
 * save and delete overloads that take an argument act on that argument instead of the current
 * record.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNotaRepository;

import java.util.Date;
import java.util.List;

public class DuplicataPagaNotaService extends VelvonorService<DuplicataPagaNota>{

	private DuplicataPagaNota duplicataPagaNota;

	@Override
	protected DuplicataPagaNotaRepository getRepository() {
		return this.getInjector().getInstance(DuplicataPagaNotaRepository.class);
	}
	/**
	 * Despite its name, this returns the current DuplicataPagaNota, the same field used by
	 * saveOrUpdate(), delete() and isDirty().
	 */
	public DuplicataPagaNota getDuplicataNota() {
		return this.duplicataPagaNota;
	}

	public void setDuplicataNota(DuplicataPagaNota duplicataNota) {
		this.duplicataPagaNota = duplicataNota;
	}

	public DuplicataPagaNota find(Long id) {
		return this.getRepository().find(id);
	}

	public List<DuplicataPagaNota> findAll() {
		return this.getRepository().findAll();
	}

	public List<DuplicataPagaNota> findAllPorPeriodo(Date dtInicial, Date dtFinal){
		// The dates go to the repository unchanged.
		return this.getRepository().findAllPorPeriodo(dtInicial, dtFinal);
	}

	public void saveOrUpdate() {
		this.getRepository().saveOrUpdate(this.duplicataPagaNota);
	}

	public void salvar(DuplicataPagaNota duplicataPagaNota) {
		this.getRepository().saveOrUpdate(duplicataPagaNota);
	}

	public void delete() {
		this.getRepository().delete(this.duplicataPagaNota);
	}

	public void delete(DuplicataPagaNota duplicataPagaNota) {
		this.getRepository().delete(duplicataPagaNota);
	}

	public DuplicataPagaNota findByDuplicataNota(DuplicataNota duplicataNota) {
		return this.getRepository().findByDuplicataNota(duplicataNota);
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(this.duplicataPagaNota);
	}

}
