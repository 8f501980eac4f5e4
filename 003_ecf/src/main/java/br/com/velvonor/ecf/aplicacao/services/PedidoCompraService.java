/*
 * Service for purchase orders over the injected PedidoCompraRepository. It holds one PedidoCompra
 * for saveOrUpdate, delete and isDirty, offers an overload that saves a given order, and passes
 * queries through. getUltimoNumero reconciles the highest stored number with the starting number
 * the company configured in its preferences.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompraRepository;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class PedidoCompraService  extends VelvonorService<PedidoCompra> {

    protected Logger log = Logger.getLogger(getClass());
    protected PedidoCompra pedidoCompra;

    @Override
    protected PedidoCompraRepository getRepository() {
        return getInjector().getInstance(PedidoCompraRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(pedidoCompra);
    }

    public void saveOrUpdate(PedidoCompra pedidoCompra) {
        getRepository().saveOrUpdate(pedidoCompra);
    }

    public void saveOrUpdate() {
        getRepository().saveOrUpdate(pedidoCompra);
    }

    public void delete() {
        getRepository().delete(pedidoCompra);
    }

    public PedidoCompra find(Long id) {
        return getRepository().find(id);
    }

    public List<PedidoCompra> findAll() {
        return getRepository().findAll();
    }

    public PedidoCompra getPedidoCompra() {
        return pedidoCompra;
    }

    public void setPedidoCompra(PedidoCompra pedidoCompra) {
        this.pedidoCompra = pedidoCompra;
    }

    /**
     * Returns the configured starting number minus one or the repository's last number, whichever
     * is larger. Example: with start 100 and last stored 57 the result is 99, and with last stored
     * 150 it is 150. With no preference set, the floor is 0, and with no stored orders the floor
     * is returned. The preference is read twice through PreferenciaHelper.
     */
    public Long getUltimoNumero() {
        Long numInicial = 0L;
        Long ultimoNumero = getRepository().getUltimoNumero();
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialPedidoDeCompra() != null) {
            numInicial = PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialPedidoDeCompra() - 1;
        }
        if (ultimoNumero == null) {
            return numInicial;
        }
        if (ultimoNumero > numInicial) {
            return ultimoNumero;
        }
        return numInicial;
    }

    /**
     * Passes the date range, the two date-field flags, the status and the situation straight to
     * the repository query.
     */
    public List<PedidoCompra> findAll(Date dataIni,Date dataFim, boolean dataEmissao, boolean dataPrazo, Status status, Situacao situacao) {
        return getRepository().findAll(dataIni, dataFim, dataEmissao, dataPrazo, status, situacao);
    }
}
