/*
 * Lists, looks up, saves and removes notas destinadas. The listing methods fix the status to
 * NAO_LANCADA, LANCADA or EM_LANCAMENTO, either for all notes or within a date range. The
 * no-argument salvar and remover act on the notaDestinada field, while the overloads take the note
 * directly. The batch salvar skips notes whose access key is already stored.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinadaRepository;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.StatusNotaDestinadaEnum;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * Implementacao de servi√ßo para manipular acesso ao reposit√≥rio.
 * </p>
 */
public class NotaDestinadaService extends VelvonorService<NotaDestinada> {
    /**
     * The note used by the no-argument salvar and remover; it must be set before those calls.
     */
    protected NotaDestinada notaDestinada;

    @Override
    protected NotaDestinadaRepository getRepository() {
        return getInjector().getInstance(NotaDestinadaRepository.class);
    }

    public NotaDestinada getNotaDestinada() {
        return notaDestinada;
    }

    public void setNotaDestinada(NotaDestinada notaDestinada) {
        this.notaDestinada = notaDestinada;
    }

    public List<NotaDestinada> findAll() {
        return getRepository().findAll();
    }

    public List<NotaDestinada> findAllNaoLancadas() {
        return getRepository().findAllNotas(StatusNotaDestinadaEnum.NAO_LANCADA);
    }

    public List<NotaDestinada> findAllLancadas() {
        return getRepository().findAllNotas(StatusNotaDestinadaEnum.LANCADA);
    }

    public List<NotaDestinada> findAllEmLancamento() {
        return getRepository().findAllNotas(StatusNotaDestinadaEnum.EM_LANCAMENTO);
    }

    public List<NotaDestinada> findAllNaoLancadasPeriodo(Date dataInicial, Date dataFinal) {
        return getRepository().findAllNotasPeriodo(StatusNotaDestinadaEnum.NAO_LANCADA, dataInicial, dataFinal);
    }

    public List<NotaDestinada> findAllLancadasPeriodo(Date dataInicial, Date dataFinal) {
        return getRepository().findAllNotasPeriodo(StatusNotaDestinadaEnum.LANCADA, dataInicial, dataFinal);
    }

    public List<NotaDestinada> findAllEmLancamentoPeriodo(Date dataInicial, Date dataFinal) {
        return getRepository().findAllNotasPeriodo(StatusNotaDestinadaEnum.EM_LANCAMENTO, dataInicial, dataFinal);
    }

    /**
     * Returns the last NSU exactly as the repository supplies it, as text.
     */
    public String getUltimoNSU() {
        return getRepository().findUltNSU();
    }

    public NotaDestinada find(Long id) {
        return getRepository().find(id);
    }

    public NotaDestinada findByChaveAcesso(String chave) {
        return getRepository().findByChaveAcesso(chave);
    }

    public void salvar() {
        getRepository().saveOrUpdate(notaDestinada);
    }

    public void salvar(NotaDestinada notaDestinada) {
        getRepository().saveOrUpdate(notaDestinada);
    }

    /**
     * Each note is saved only when findByChaveAcesso finds no stored note with its access key. It
     * returns how many were saved: a list of 3 with 1 already stored returns 2, and an empty list
     * returns 0.
     */
    public int salvar(List<NotaDestinada> notas) {
        int qtd = 0;
        for (NotaDestinada nota : notas) {
            if (findByChaveAcesso(nota.getChaveAcesso()) == null) {
                salvar(nota);
                qtd++;
            }
        }
        return qtd;
    }

    public void remover() {
        getRepository().delete(notaDestinada);
    }

    public void remover(NotaDestinada nota) {
        getRepository().delete(nota);
    }

    /**
     * Unlike the other services, this asks the repository whether anything changed instead of
     * checking the notaDestinada field.
     */
    @Override
    public boolean isDirty() {
        return getRepository().isDirty();
    }

}
