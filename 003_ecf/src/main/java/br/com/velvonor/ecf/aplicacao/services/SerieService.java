/*
 * Thin service for series: getRepository resolves SerieRepository from the injector on each call,
 * and the other methods hand the held `serie` or their argument to it. Calling setSerie first is
 * required, because saveOrUpdate, delete and isDirty all act on that field.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.serie.Serie;
import br.com.velvonor.ecf.dominio.modelo.serie.SerieRepository;

import java.util.List;

public class SerieService extends VelvonorService<Serie> {

    private Serie serie;

    @Override
    protected SerieRepository getRepository() {
        return this.getInjector().getInstance(SerieRepository.class);
    }

    public List<Integer> getSeries() {
        return this.getRepository().getSeries();
    }

    public void saveOrUpdate() {
        this.getRepository().saveOrUpdate(serie);
    }

    public void delete() {
        this.getRepository().delete(serie);
    }

    public List<Serie> findAll() {
        return this.getRepository().findAll();
    }

    public Serie getSerie() {
        return serie;
    }

    public void setSerie(Serie serie) {
        this.serie = serie;
    }

    @Override
    public boolean isDirty() {
        return this.isDirtyObject(serie);
    }

    /**
     * Returns the repository's boolean for the given code as is; the parameter is a code, not a
     * Serie.
     */
    public boolean findSerieByCodigo(Long serie) {
        return this.getRepository().findSeriebyCodigo(serie);
    }
}
