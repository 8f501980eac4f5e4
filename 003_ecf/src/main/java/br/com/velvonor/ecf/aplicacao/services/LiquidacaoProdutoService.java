/*
 * Manages one LiquidacaoProduto held in a field: callers set it with setLiquidacao, then salvar,
 * delete, isDirty and validaDataPromocao all act on that held object, so it must be set before any
 * of them. Lookups pass straight through to LiquidacaoProdutoRepository, which is fetched from the
 * injector on every call. getLiquidacaoAtiva finds the active clearance for a product by falling
 * back from product to brand, subdepartment and department. validaDataPromocao checks the validity
 * period, shows an error notification and returns CANCEL_STATUS on the first rule that fails, or
 * OK_STATUS when all pass.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LiquidacaoProdutoService extends VelvonorService<LiquidacaoProduto> {

    /**
     * Object being edited; null until setLiquidacao is called, and salvar, delete, isDirty and
     * validaDataPromocao all read it.
     */
    private LiquidacaoProduto liquidacao;

    public void salvar () {
        getRepository().saveOrUpdate(liquidacao);
    }

    public void delete () {
        getRepository().delete(liquidacao);
    }

    public LiquidacaoProduto getLiquidacaoByProduto (Produto p) {
        return getRepository().getLiquidacaoByProduto(p);
    }

    public LiquidacaoProduto getLiquidacaoAtivaByProduto (Produto p) {
        return getRepository().getLiquidacaoAtivaByProduto(p);
    }

    public LiquidacaoProduto getLiquidacaoAtivaByDepartamento (Departamento d) {
        return getRepository().getLiquidacaoAtivaByDepartamento(d);
    }

    /**
     * Tries each level in turn and stops at the first non-null match, so a product-level clearance
     * wins over brand, brand over subdepartment, and subdepartment over department. Levels whose
     * key is null on the product are skipped, and the result is null when no level matches; p
     * itself must not be null.
     */
    public LiquidacaoProduto getLiquidacaoAtiva (Produto p) {
        LiquidacaoProduto liq = getRepository().getLiquidacaoAtivaByProduto(p);
        if (liq == null && p.getMarca() != null) {
            liq = getRepository().getLiquidacaoAtivaByMarca(p.getMarca());
        }
        if (liq == null && p.getSubdepartamento() != null) {
            liq = getRepository().getLiquidacaoAtivaBySubdepartamento(p.getSubdepartamento());
        }
        if (liq == null && p.getDepartamento() != null) {
            liq = getRepository().getLiquidacaoAtivaByDepartamento(p.getDepartamento());
        }
        return liq;
    }

    public List<LiquidacaoProduto> findAll () {
        return getRepository().findAll();
    }

    public List<LiquidacaoProduto> findAllAtivas () {
        return getRepository().findAllAtivas();
    }

    public List<LiquidacaoProduto> findAllInativas () {
        return getRepository().findAllInativas();
    }

    public List<LiquidacaoProduto> findLiquidacoesParaInativar () {
        return getRepository().findLiquidacoesParaInativar();
    }

    @Override
    protected LiquidacaoProdutoRepository getRepository () {
        return getInjector().getInstance(LiquidacaoProdutoRepository.class);
    }


    public LiquidacaoProduto getLiquidacao () {
        return liquidacao;
    }


    public void setLiquidacao (LiquidacaoProduto liquidacao) {
        this.liquidacao = liquidacao;
    }

    @Override
    public boolean isDirty () {
        return isDirtyObject(liquidacao);
    }

    /**
     * Each date comparison first calls DateUtils.isSameDay, so a date falling on today, or a start
     * and end on the same day, is accepted whatever the time of day. Example: a start at 08:00
     * today with the clock at 10:00 passes the second check, while a start yesterday fails it. The
     * checks run in order and return on the first failure, so only one notification is shown. The
     * held liquidacao must not be null.
     */
    public IStatus validaDataPromocao () {
        if (getLiquidacao().getInicioVigencia() == null || getLiquidacao().getTerminoVigencia() == null) {
            NotifierHelper.notifyErro("Ocorreu um erro", "A data de vigência deve ser preenchida");
            return Status.CANCEL_STATUS;
        }
        if (!DateUtils.isSameDay(getLiquidacao().getInicioVigencia(), new Date())
                && getLiquidacao().getInicioVigencia().before(new Date())) {
            NotifierHelper.notifyErro("Ocorreu um erro", "A data de início de vigência não pode ser anterior a data atual");
            return Status.CANCEL_STATUS;
        }
        if (!DateUtils.isSameDay(getLiquidacao().getTerminoVigencia(), new Date())
                && getLiquidacao().getTerminoVigencia().before(new Date())) {
            NotifierHelper.notifyErro("Ocorreu um erro", "A data de término de vigência não pode ser anterior a data atual");
            return Status.CANCEL_STATUS;
        }
        if (!DateUtils.isSameDay(getLiquidacao().getInicioVigencia(), getLiquidacao().getTerminoVigencia())
                && getLiquidacao().getInicioVigencia().after(getLiquidacao().getTerminoVigencia())) {
            NotifierHelper.notifyErro("Ocorreu um erro", "A data de início de vigência não pode ser posterior a data de término");
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }
}
