/*
 * Wraps the injected ParametroProdutoRepository for product tax parameters. A caller first sets
 * the working ParametroProduto with setParametro; saveOrUpdate, delete and isDirty then act on
 * that held instance, while the lookup methods take their arguments directly and pass them
 * through. The repository is fetched from the injector on every call instead of being kept in a
 * field. The static duplicaParametro builds a separate unsaved copy of a parameter's rates, CSTs,
 * CFOP, company and item type.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;

public class ParametroProdutoService extends VelvonorService<ParametroProduto> {

    private ParametroProduto parametro;

    /**
     * Persists whatever was last given to setParametro; with nothing set, null is handed to the
     * repository.
     */
    public void saveOrUpdate() {
        getRepository().saveOrUpdate(parametro);
    }

    public void delete() {
        getRepository().delete(parametro);
    }

    public boolean isExisteParametroproduto(Produto produto) {
        return getRepository().isExisteParametroproduto(produto);
    }

    public ParametroProduto getParametroByProduto(Produto p) {
        return getRepository().getParametroByProduto(p);
    }


    public ParametroProduto getParametroByProdutoCfopUf(Produto p, CFOP cfop,
        Estado estado) {
        return getRepository().getParametroByProdutoCfopUf(p, cfop, estado);
    }

    public List<ParametroProduto> findAll() {
        return getRepository().findAll();
    }

    @Override
    protected ParametroProdutoRepository getRepository() {
        return getInjector().getInstance(ParametroProdutoRepository.class);
    }

    public ParametroProduto getParametro() {
        return parametro;
    }

    public void setParametro(ParametroProduto parametro) {
        this.parametro = parametro;
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(parametro);
    }

    /**
     * Copies field by field onto a fresh object and clears the id, so the copy carries no identity
     * of the source. Only the fields listed below are copied, and everything else keeps the new
     * object's defaults. Although named produto, the argument is a ParametroProduto; passing null
     * throws NullPointerException at the first getter.
     */
    public static ParametroProduto duplicaParametro(ParametroProduto produto) {
        ParametroProduto parametroDuplicado = new ParametroProduto();
        parametroDuplicado.setAliquotaCofins(produto.getAliquotaCofins());
        parametroDuplicado.setAliquotaFcp(produto.getAliquotaFcp());
        parametroDuplicado.setAliquotaIcms(produto.getAliquotaIcms());
        parametroDuplicado.setAliquotaIpi(produto.getAliquotaIpi());
        parametroDuplicado.setAliquotaMva(produto.getAliquotaMva());
        parametroDuplicado.setAliquotaPis(produto.getAliquotaPis());
        parametroDuplicado.setCfop(produto.getCfop());
        parametroDuplicado.setEmpresa(produto.getEmpresa());
        parametroDuplicado.setId(null);
        parametroDuplicado.setModalidadeBCST(produto.getModalidadeBCST());
        parametroDuplicado.setReducaoBaseCalculo(produto.getReducaoBaseCalculo());
        parametroDuplicado.setTipoItem(produto.getTipoItem());
        parametroDuplicado.setCstIcms(produto.getCstIcms());
        parametroDuplicado.setCstIpi(produto.getCstIpi());
        parametroDuplicado.setCstPisCofins(produto.getCstPisCofins());
        return parametroDuplicado;
    }
}
