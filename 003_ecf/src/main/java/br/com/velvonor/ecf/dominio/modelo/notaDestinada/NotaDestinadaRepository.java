/*
 * Persistence contract for NotaDestinada, bound through Guice @ImplementedBy to
 * NotaDestinadaRepositoryImpl. It adds lookups by access key, by a boolean flag or by
 * StatusNotaDestinadaEnum, and optional date-range variants, on top of BasicRepository.
 */
package br.com.velvonor.ecf.dominio.modelo.notaDestinada;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NotaDestinadaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(NotaDestinadaRepositoryImpl.class)
public interface NotaDestinadaRepository extends BasicRepository<NotaDestinada> {

	String findUltNSU();

	List<NotaDestinada> findAllNotas(boolean naoLancada);

	List<NotaDestinada> findAllNotasPeriodo(boolean naoLancada,
			Date dataInicial, Date dataFinal);

	NotaDestinada findByChaveAcesso(String chaveAcesso);
	
	/**
	 * Overloads the boolean version, so the argument's static type decides which query runs.
	 */
	List<NotaDestinada> findAllNotas(StatusNotaDestinadaEnum statusNotaDestinadaEnum);
	
	List<NotaDestinada> findAllNotasPeriodo(StatusNotaDestinadaEnum status, Date dataInicial, Date dataFinal);
}
