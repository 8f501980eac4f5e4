/*
 * Service for GrupoImpressao records that passes calls to a GrupoImpressaoRepository from the
 * injector. salvar, remover and isDirty act on the held grupoImpressao, and the list methods split
 * records into active, deactivated, all and text-filtered sets.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressaoRepository;

import java.util.List;

public class GrupoImpressaoService extends VelvonorService<GrupoImpressao> {

    protected GrupoImpressao grupoImpressao;

    @Override
    protected GrupoImpressaoRepository getRepository() {
	return getInjector().getInstance(GrupoImpressaoRepository.class);
    }

    public void salvar() {
	this.getRepository().saveOrUpdate(this.grupoImpressao);
    }

    public void remover() {
	this.getRepository().delete(this.grupoImpressao);
    }

    public List<GrupoImpressao> findAll() {
	return this.getRepository().findAll();
    }

    public GrupoImpressao find(Long id) {
	return this.getRepository().find(id);
    }

    public List<GrupoImpressao> findAllAtivos() {
	return this.getRepository().findAllAtivos();
    }

    public List<GrupoImpressao> findAllDesativados() {
	return this.getRepository().findAllDesativados();
    }

    public List<GrupoImpressao> findAllFilter(String filter) {
	return this.getRepository().findAllFilter(filter);
    }

    public Long getUltimoCodigo() {
	// Returns the repository's last code as it comes, with no +1 and no null default, unlike
	// GrupoDespesaReceitaService.retornaProximoCodigo.
	return this.getRepository().getUltimoCodigo();
    }

    @Override
    public boolean isDirty() {
	// Returns false while grupoImpressao is null; otherwise isDirtyObject decides.
	return isDirtyObject(grupoImpressao);
    }

    public GrupoImpressao getGrupoImpressao() {
	return grupoImpressao;
    }

    public void setGrupoImpressao(GrupoImpressao grupoImpressao) {
	this.grupoImpressao = grupoImpressao;
    }
}
