#!/usr/bin/env python3
"""Stand-in for the company's server, which can't be had here (Python 3 standard library only).

Usage: python3 stubs/servidor.py PORT DATA

Listens on 127.0.0.1:PORT and keeps in memory the products and sections of each empresa read
from the JSON file DATA ({"<empresa>": {"produtos": [...], "secoes": [...]}}). It takes the app's
POST form bodies and answers JSON:
- /LocalizacaoProdutos/LiberarSistema (cnpj): the licence gate; a licence stand-in always refuses,
  so it answers an "empresa" with no "id".
- /LocalizacaoProdutos/Sincronizar (empresa): that empresa's "produtos" and "secoes" (each "saldo"
  the text it was read or sent as, "12.000" or "12").
- /LocalizacaoProdutos/Cadastrar (dados, empresa): applies the app's sections (dados, a JSON array)
  and answers "error" "0" with the empresa's "secoes".
"""
import json
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

trava = threading.Lock()
empresas = {}


def secoes_json(dados):
    return [{"id": s["id"], "id_produto": s["id_produto"], "secao": s["secao"],
             "sub_secao": s["sub_secao"], "saldo": s["saldo"]} for s in dados["secoes"]]


def erro(msg):
    return {"error": "1", "msg": msg}


def liberar_sistema(form):
    return {"empresa": {"cnpj": form.get("cnpj", "")}}


def sincronizar(form):
    dados = empresas.get(form.get("empresa"))
    if dados is None:
        return erro("Empresa [%s] não cadastrada" % form.get("empresa"))
    return {"produtos": dados["produtos"], "secoes": secoes_json(dados)}


def cadastrar(form):
    dados = empresas.get(form.get("empresa"))
    if dados is None:
        return erro("Empresa [%s] não cadastrada" % form.get("empresa"))
    try:
        enviadas = json.loads(form.get("dados", ""))
    except ValueError:
        enviadas = None
    if not isinstance(enviadas, list):
        return erro("dados não é uma lista de seções")
    secoes = {s["id"]: s for s in dados["secoes"]}
    produtos = {p["id_produto"]: p for p in dados["produtos"]}
    for enviada in enviadas:
        origem = enviada.get("idOrigem", 0)
        if enviada.get("excluir") == "S":
            secoes.pop(origem, None)
            continue
        secao = secoes.get(origem)
        if secao is None:
            secao = {"id": max(list(secoes) + [0]) + 1}
            secoes[secao["id"]] = secao
        secao.update(id_produto=enviada.get("idProduto", 0), secao=enviada.get("secao"),
                     sub_secao=enviada.get("subSecao"), saldo=str(enviada.get("estoque", 0)))
        if secao["id_produto"] in produtos and enviada.get("ativo") in ("S", "N"):
            produtos[secao["id_produto"]]["ativo"] = enviada["ativo"]
    dados["secoes"] = sorted(secoes.values(), key=lambda s: s["id"])
    return {"error": "0", "secoes": secoes_json(dados)}


ROTAS = {
    "/LocalizacaoProdutos/LiberarSistema": liberar_sistema,
    "/LocalizacaoProdutos/Sincronizar": sincronizar,
    "/LocalizacaoProdutos/Cadastrar": cadastrar,
}


class Servidor(BaseHTTPRequestHandler):

    def do_POST(self):
        rota = ROTAS.get(self.path.split("?")[0])
        if rota is None:
            self.send_error(404)
            return
        corpo = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        form = {k: v[0] for k, v in parse_qs(corpo, keep_blank_values=True).items()}
        with trava:
            resposta = json.dumps(rota(form), ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(resposta)))
        self.end_headers()
        self.wfile.write(resposta)


if __name__ == "__main__":
    with open(sys.argv[2], encoding="utf-8") as arquivo:
        empresas.update(json.load(arquivo))
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Servidor).serve_forever()
