/*
 * Declares queries for Situacao records by Status and finders for the open, concluded, partially
 * concluded and cancelled situations. Each finder has a variant that also takes a TipoArquivoEnum
 * to narrow the lookup by document kind. Guice binds SituacaoRepositoryImpl as the default
 * implementation.
 */
package br.com.velvonor.ecf.dominio.modelo.situacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SituacaoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SituacaoRepositoryImpl.class)
public interface SituacaoRepository extends BasicRepository<Situacao> {

    public List<Situacao> findByStatus(Status status);

    public List<Situacao> findByStatus(Status status, TipoArquivoEnum tipoArquivo);

    public Situacao findStatusConcluido();

    public Situacao findStatusAberto();

    public Situacao findStatusCancelado();

    public Situacao findStatusConcluidoParcialmente();

    public Situacao findStatusConcluido(TipoArquivoEnum tipoArquivo);

    public Situacao findStatusAberto(TipoArquivoEnum tipoArquivo);

    public Situacao findStatusCancelado(TipoArquivoEnum tipoArquivo);

    public Situacao findStatusConcluidoParcialmente(TipoArquivoEnum tipoArquivo);
    
}
