/*
 * Service for pizza crusts (BordaPizza). It holds one current crust that is used for saving,
 * removing, dirty checks and the two duplicate checks, and it passes lookups to a
 * BordaPizzaRepository taken from the injector on each call. Call setBordaPizza before salvar,
 * remover, isDirty, isDescricaoCadastrado or isCodigoCadastrado.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizzaRepository;

import java.util.List;

public class BordaPizzaService extends VelvonorService<BordaPizza>
{
    protected BordaPizza bordaPizza;

    public void salvar()
    {
        getRepository().saveOrUpdate(bordaPizza);
    }

    public void remover()
    {
        getRepository().delete(bordaPizza);
    }

    public BordaPizza find(Long id)
    {
        return getRepository().find(id);
    }

    public List<BordaPizza> findAll()
    {
        return getRepository().findAll();
    }
    
    public List<BordaPizza> findAllDesativados() {
		return getRepository().findAllDesativados();
	}

    public List<BordaPizza> findByCodigo(Long codigo) {
		return getRepository().findByCodigo(codigo);
	}
    
    public BordaPizza getBordaPadrao() {
		return getRepository().getBordaPadrao();
	}
    
    /**
     * The next code is the highest stored code plus one, or 1 when the repository returns null;
     * for example, a last code of 7 gives 8.
     */
    public Long retonaProximoCodigo() {
    	Long ultimoCodigo = getRepository().retornaUltimoCodigo();
    	return  ultimoCodigo!=null ? ultimoCodigo + 1 : 1L ;
	}

    /**
     * Reports a clash only when a different crust has the same trimmed description. A match with
     * the same id as the held crust is that crust itself and does not count. If the held crust has
     * no id yet, any match counts as a duplicate. A null description would throw on trim.
     */
    public boolean isDescricaoCadastrado()
	{
		BordaPizza borda = getRepository()
				.isDescricaoCadastrado(bordaPizza.getDescricao().trim());

		if (borda == null)
		{
			return false;
		}
		else
		{
			if (bordaPizza.getId() != null && bordaPizza.getId().equals(borda.getId()))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}
    /**
     * Uses the same rule as the description check, matched on the code instead.
     */
    public boolean isCodigoCadastrado()
	{
		BordaPizza borda = getRepository()
				.isCodigoCadastrado(bordaPizza.getCodigo());

		if (borda == null)
		{
			return false;
		}
		else
		{
			if (bordaPizza.getId() != null && bordaPizza.getId().equals(borda.getId()))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}

    @Override
    protected BordaPizzaRepository getRepository()
    {
        return getInjector().getInstance(BordaPizzaRepository.class);
    }

    @Override
    public boolean isDirty()
    {
        return isDirtyObject(bordaPizza);
    }

    public BordaPizza getBordaPizza()
    {
        return bordaPizza;
    }

    public void setBordaPizza(BordaPizza bordaPizza)
    {
        this.bordaPizza = bordaPizza;
    }

}
