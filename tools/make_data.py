#!/usr/bin/env python3
"""Builds the app's bundled data (src/main/assets/fr-*) from the text files in tools/data/.

Run from anywhere: python3 tools/make_data.py   (Python 3, standard library only)

Every data file X is a header asset "fr-X" holding its page count (int32), and pages "fr-X.000", ...,
each a zlib stream of at most 128 KiB. A pointer is (page << 17) | offset; integers are little-endian
int32, strings UTF-8 ending in NUL. The readers are com.talravio.dictionary.model.database.Database,
PageFile, BundledMasterBucket, BundledSource and com.talravio.dictionary.model.conjugation.*.
"""
import os
import re
import struct
import unicodedata
import zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(TOOLS, 'data')
ASSETS = os.path.join(TOOLS, '..', 'src', 'main', 'assets')
PAGE = 1 << 17
LANG = {'en': 0, 'fr': 4}   # low 4 bits of a word's flag byte
PAID = 0x80
VOWELS = 'aeiouyhàâéèêëîïôû'


def normalize(s):
    """PlatformUtil.normalize: the sort and search key."""
    s = s.replace('\u00df', 'ss')
    s = re.sub('[\u0152\u0153]', 'oe', s)
    s = re.sub('[\u00c6\u00e6]', 'ae', s)
    s = unicodedata.normalize('NFKD', s)
    return re.sub('[^a-zA-Z]', '', s).lower()


def i32(*values):
    return struct.pack('<%di' % len(values), *values)


def cstr(s):
    return s.encode('utf-8') + b'\0'


class PageFile:
    """A byte stream cut into pages; add() moves a record to the next page rather than split it."""

    def __init__(self, name, padding=0):
        self.name = name
        self.buf = bytearray(padding)

    def add(self, record):
        assert len(record) <= PAGE, self.name
        if len(self.buf) % PAGE + len(record) > PAGE:
            self.buf += bytes(PAGE - len(self.buf) % PAGE)
        offset = len(self.buf)
        self.buf += record
        return offset

    def write(self):
        pages = [self.buf[i:i + PAGE] for i in range(0, len(self.buf), PAGE)]
        put('fr-' + self.name, i32(len(pages)))
        for n, page in enumerate(pages):
            put('fr-%s.%03d' % (self.name, n), zlib.compress(bytes(page), 9))


def put(name, data):
    with open(os.path.join(ASSETS, name), 'wb') as f:
        f.write(data)


def read_blocks(name):
    """Yields the non-comment lines of a data file, grouped by blank lines."""
    block = []
    for line in open(os.path.join(DATA, name), encoding='utf-8'):
        line = line.rstrip('\n')
        if line.startswith('#') and not block:
            continue
        if line.strip():
            block.append(line)
        elif block:
            yield block
            block = []
    if block:
        yield block


# ---- conjugation ----

def read_forms(lines):
    """Seven "=" lines -> 36 forms: nominal 3, présent, imparfait, futur, subjonctif, conditionnel 6, impératif 3."""
    rows = [l[1:].strip() for l in lines if l.startswith('=')]
    assert len(rows) == 7, lines
    forms = [f.strip() for f in rows[0].split('|')] + [f for row in rows[1:] for f in row.split()]
    assert len(forms) == 36, forms
    return forms


PATTERNS = {}
for block in read_blocks('conjugation.txt'):
    PATTERNS[block[0].split()[1]] = (len(PATTERNS), read_forms(block[1:]))

# Common-words rules of the passé composé: the auxiliary, and agreement after "être".
AUXILIARY = {'avoir': ['ai $', 'as $', 'a $', 'avons $', 'avez $', 'ont $'],
             'être': ['suis $', 'es $', 'est $', 'sommes $s', 'êtes $s', 'sont $s']}
COMMON = ['~'.join(['$'] * 21 + pc + ['$'] * 15) for pc in AUXILIARY.values()]
PRONOUNS = ['0~~je~~tu~~il/elle~~nous~~vous~~ils/elles', "1~~j'~~tu~~il/elle~~nous~~vous~~ils/elles",
            "2~~que je~~que tu~~qu'il/elle~~que nous~~que vous~~qu'ils/elles",
            "3~~que j'~~que tu~~qu'il/elle~~que nous~~que vous~~qu'ils/elles",
            '4~~', '5~~(tu)~~(nous)~~(vous)']
# Groups in display order; the locked Conditionnel stands before the free Subjonctif. A tense's
# pronoun kind picks its pronoun set: 'je' is set 0, or 1 (j') before a vowel,
# 'que' is 2 or 3, '' is 4 (one empty pronoun), 'imp' is 5.
GROUPS = [('Nominal Forms~nom', [('Infinitif', ''), ('Participe présent', ''), ('Participe passé', '')]),
          ('Indicatif~ind', [('Présent', 'je'), ('Imparfait', 'je'), ('Futur simple', 'je'),
                             ('Passé composé', 'je')]),
          ('Conditionnel~cond', [('Présent', 'je')]),
          ('Subjonctif~subj', [('Présent', 'que')]),
          ('Impératif~imp', [('Présent', 'imp')])]


def with_compound(forms):
    """Inserts the passé composé (six past participles) after the futur and puts the conditionnel before
    the subjonctif: 42 forms in tense set order."""
    return forms[:21] + [forms[2]] * 6 + forms[27:33] + forms[21:27] + forms[33:]


def expand(rule, word):
    """The part of ConjArticle.expandSuffix the patterns use: "$", letters to cut, ending."""
    i = rule.find('$')
    return rule if i < 0 else rule[:i] + word[:len(word) - int(rule[i + 1])] + rule[i + 2:]


class Conjugations:
    def __init__(self):
        self.tense_sets = []
        self.file = PageFile('conj')
        self.file.add(bytes(20))  # header, filled in by write()

    def add(self, word, spec, lines):
        """Writes the word's string (tense set, common words and suffix schema refs); returns its
        offset and the forms as the app will show them."""
        aux, pattern = (spec.split() + [None])[:2]
        forms = with_compound(PATTERNS[pattern][1] if pattern else read_forms(lines))
        common = COMMON[list(AUXILIARY).index(aux)].split('~')
        shown = [c.replace('$', expand(f, word), 1) for c, f in zip(common, forms)]
        groups, i = [], 0
        for name, tenses in GROUPS:
            fields = [name]
            for tense, kind in tenses:
                elided = shown[i][0] in VOWELS
                ref = {'je': 1 if elided else 0, 'que': 3 if elided else 2, '': 4, 'imp': 5}[kind]
                fields.append('%s~%d' % (tense, ref))
                i += PRONOUNS[ref].count('~~')
            groups.append('~~'.join(fields))
        assert i == len(forms) == 42, word
        tense_set = '~~~'.join(groups)
        if tense_set not in self.tense_sets:
            self.tense_sets.append(tense_set)
        if pattern:
            suffix = str(PATTERNS[pattern][0])
        else:  # an irregular verb carries its forms as a literal schema
            assert not re.search(r'[$%~;]|[&*][0-9]', ''.join(forms)), word
            suffix = '~'.join(forms)
        data = '%d\n%d\n%s\n' % (self.tense_sets.index(tense_set), list(AUXILIARY).index(aux), suffix)
        return self.file.add(cstr(data)), shown

    def write(self):
        suffixes = sorted(PATTERNS.values())
        arrays = []
        for strings in (PRONOUNS, self.tense_sets, COMMON, ['~'.join(with_compound(f)) for _, f in suffixes]):
            offsets = [self.file.add(cstr(s)) for s in strings]
            arrays.append(self.file.add(i32(len(offsets), *offsets)))
        self.file.buf[0:20] = i32(4, *arrays)
        self.file.write()


# ---- dictionary ----

class Entry:
    def __init__(self, block):
        lang, rest = block[0].split(':', 1)
        fields = [f.strip() for f in rest.split('|')]
        self.lang, self.word = lang, fields[0]
        self.gender, self.alt, self.paid = '?', None, False
        for f in fields[1:]:
            if f == 'paid':
                self.paid = True
            elif f.startswith('alt:'):
                self.alt = f[4:].strip()
            else:
                self.gender = f
        self.meanings, self.examples, self.conj, self.forms = [[]], [], None, []
        for line in block[1:]:
            if line == '--':
                self.meanings.append([])
            elif line.startswith('> '):
                self.examples.append(line[2:].replace(' -- ', '\n'))  # "example\ntranslation"
            elif line.startswith('conj:'):
                self.conj = line[5:].strip()
            elif line.startswith('='):
                self.forms.append(line)
            else:
                self.meanings[-1].append(line)
        self.key = normalize(self.word)

    def text(self):
        """The article text that ParsedTranslationArticle.parse reads."""
        meta = self.gender + ('~~~~' + self.alt if self.alt else '')
        parts = [meta, '\n~~~~~\n'.join('\n'.join(m) for m in self.meanings)]
        if self.examples:
            parts += ['', '\n~~~~~\n'.join(self.examples)]
        return '\n\n\n'.join(parts)

    def quiz_translations(self):
        """Translations a quiz can use (Database.pickRandomWordForQuiz): no form pointers, tags removed,
        non-empty, one lowercase word."""
        result = []
        for meaning in self.meanings:
            line = next((l for l in meaning if not l.startswith(('Ex:', '#', 'Def:'))), '')
            if ' form of "' in line:
                continue
            for t in line.split(':', 1)[-1].split(';'):
                t = ' '.join(re.sub(r'\[[^\]]*\]|\([^)]*\)', ' ', t).split())
                if t and ' ' not in t and t == t.lower():
                    result.append(t)
        return result


def bucket(key):
    """BucketScheme.ofDepth(2): bucket of a normalized form (bounds "a", "aa" ... "zz")."""
    if not key:
        return 0
    first = 27 * (ord(key[0]) - 97)
    return first + 1 if len(key) == 1 else first + ord(key[1]) - 97 + 2


def index_file(name, entries, offsets):
    f = PageFile(name)
    f.add(i32(len(entries), 0))
    for e in entries:
        f.add(i32(*offsets[id(e)]))
    return f


def buckets_file(name, entries):
    counts = [0] * 703
    for e in entries:
        b = bucket(e.key)
        counts[b] += 1
    f, start = PageFile(name), 0
    f.add(i32(1, 703))
    for count in counts:
        f.add(i32(start, count))
        start += count
    return f


def quiz_files(entries, suffix, offsets):
    """quizen/quizxx: words whose every quiz translation is a headword of the other language."""
    heads = {(e.lang, e.word) for e in entries}
    files = []
    for lang, name in (('en', 'quizen'), ('fr', 'quizxx')):
        other = 'fr' if lang == 'en' else 'en'
        words, taken = [], set()
        for e in entries:
            # Words of one list share no translation, so the four answers of a question differ.
            if e.lang == lang and e.quiz_translations() and taken.isdisjoint(e.quiz_translations()) \
                    and all((other, t) in heads for t in e.quiz_translations()):
                words.append(e)
                taken.update(e.quiz_translations())
        f = PageFile(name + suffix)
        f.add(i32(len(words)))
        for e in words:
            f.add(i32(offsets[id(e)][0]))
        files.append(f)
        print('%-10s %2d words: %s' % (name + suffix, len(words), ' '.join(e.word for e in words)))
    return files


def phrasebook():
    index, cats, data = PageFile('phindex'), PageFile('phcat'), PageFile('phdata')
    records = []
    for block in read_blocks('phrases.txt'):
        en, fr = [s.strip() for s in block[0][2:].split('|')]
        phrases = [data.add(cstr('~~'.join(s.strip() for s in line.split('|')))) for line in block[1:]]
        records.append(i32(cats.add(cstr(en)), cats.add(cstr(fr)), data.add(i32(len(phrases), *phrases)), 0))
    index.add(i32(len(records), 0, 0, 0))
    for r in records:
        index.add(r)
    return [index, cats, data]


def main():
    entries = [Entry(b) for b in read_blocks('words.txt')]
    assert len({(e.lang, e.word) for e in entries}) == len(entries), 'duplicate headword'
    entries.sort(key=lambda e: (e.key, LANG[e.lang], e.word))  # Java String.compareTo on a-z keys
    conj, words, search, trans = Conjugations(), PageFile('words'), PageFile('search'), PageFile('trans', 1)
    offsets = {}
    for e in entries:
        conj_off = 0
        if e.conj:
            conj_off, shown = conj.add(e.word, e.conj, e.forms)
            print('%-8s %s' % (e.word, ', '.join(shown[3:9])))
        flags = LANG[e.lang] | (PAID if e.paid else 0)
        word_off = words.add(i32(trans.add(cstr(e.text())), conj_off) + bytes([flags]) + cstr(e.word))
        offsets[id(e)] = (word_off, search.add(cstr(e.key)))
    free = [e for e in entries if not e.paid]
    verbs = [e for e in entries if e.conj]
    files = [words, search, trans,
             index_file('index', entries, offsets), index_file('indexfree', free, offsets),
             buckets_file('buckets', entries), buckets_file('bucketsfree', free),
             index_file('conjindex', verbs, offsets), index_file('conjindexfree', [e for e in verbs if not e.paid], offsets)]
    files += quiz_files(entries, '', offsets) + quiz_files(free, 'free', offsets) + phrasebook()
    for name in ('phseaindex', 'phseawords', 'phseadata'):  # phrase search: no caller reads it
        dummy = PageFile(name)
        dummy.add(bytes(8))
        files.append(dummy)
    os.makedirs(ASSETS, exist_ok=True)
    for old in os.listdir(ASSETS):
        if old.startswith('fr-'):
            os.remove(os.path.join(ASSETS, old))
    conj.write()
    for f in files:
        f.write()
    print('%d words (%d free), %d verbs, written to %s' % (len(entries), len(free), len(verbs), os.path.normpath(ASSETS)))


if __name__ == '__main__':
    main()
