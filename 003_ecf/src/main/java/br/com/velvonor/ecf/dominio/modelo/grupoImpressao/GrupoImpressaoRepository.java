/*
 * Declares GrupoImpressao queries beyond those of BasicRepository: active and deactivated lists, a
 * text filter and getUltimoCodigo. Guice's @ImplementedBy binds the interface to
 * GrupoImpressaoRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.grupoImpressao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.GrupoImpressaoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Classe responsável por gerenciar os acessos a base de dados
 */
@ImplementedBy(GrupoImpressaoRepositoryImpl.class)
public interface GrupoImpressaoRepository extends BasicRepository<GrupoImpressao> {

    List<GrupoImpressao> findAllDesativados();

    List<GrupoImpressao> findAllAtivos();

    List<GrupoImpressao> findAllFilter(String filtro);

    Long getUltimoCodigo();

}
