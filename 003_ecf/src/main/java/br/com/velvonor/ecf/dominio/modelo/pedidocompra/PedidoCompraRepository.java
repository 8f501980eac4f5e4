/*
 * Repository contract for purchase orders, adding a last-number lookup and a filtered search to
 * the basic operations. Guice injects PedidoCompraRepositoryImpl wherever this interface has no
 * explicit binding.
 */
package br.com.velvonor.ecf.dominio.modelo.pedidocompra;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.PedidoCompraRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(PedidoCompraRepositoryImpl.class)
public interface PedidoCompraRepository extends BasicRepository<PedidoCompra> {

      Long getUltimoNumero();
      
      List<PedidoCompra> findAll(Date dataInicial, Date dataFinal, boolean incluirInativos, boolean incluirExcluidos, Status status, Situacao situacao);
}
